/*
 * Adds no members; status code and text come from WimResponse.
 */
package ru.pelraro.jproto.wim.dto.response;

public class SetMoodResponse extends WimResponse {

}
