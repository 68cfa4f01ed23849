/*
 * Empty reply type built on RobustoResponse rather than WimResponse.
 */
package ru.pelraro.jproto.wim.dto.response;

public class ExcludePymkResponse extends RobustoResponse {

}
