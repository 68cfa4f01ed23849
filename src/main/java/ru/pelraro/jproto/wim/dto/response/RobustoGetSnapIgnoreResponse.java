/*
 * Adds nothing; success follows the RobustoResponse rule of 200 or 20000.
 */
package ru.pelraro.jproto.wim.dto.response;

public class RobustoGetSnapIgnoreResponse extends RobustoResponse {
}
