/*
 * Carries a target and an exists flag parsed from the reply.
 */
package ru.pelraro.jproto.wim.dto.response;

public class CheckGcmRegIdResponse extends WimResponse {
    private String target;
    private boolean exists;
}
