/*
 * Robusto response exposing clientId, with status code 40001 named as a constant.
 */
package ru.pelraro.jproto.wim.dto.response;

public class RobustoAddClientResponse extends RobustoResponse {
    public static final int ERROR_TOO_MAY_CLIENTS = 40001;

    private long clientId;

    public long getClientId() {
        return clientId;
    }
}
