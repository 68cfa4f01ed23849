/*
 * Robusto response carrying authToken and ts; codes 40001 to 40004 are named for comparison with
 * getStatusCode.
 */
package ru.pelraro.jproto.wim.dto.response;

public class RobustoGenTokenResponse extends RobustoResponse {
    public static final int ERROR_BAD_AKES = 40001;
    public static final int ERROR_ICQ_AUTH_EXPIRED = 40002;
    public static final int ERROR_BAD_SIGSHA = 40003;
    public static final int ERROR_BAD_TIMESTAMP = 40004;

    private String authToken;
    private long ts;

    public String getAuthToken() {
        return authToken;
    }

    public long getTs() {
        return ts;
    }
}
