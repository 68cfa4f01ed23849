/*
 * Base response holding requestId, status code, detail code and text; success means a status code
 * of exactly 200.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.base.BaseResponse;

public class WimResponse extends BaseResponse {

    private String requestId;
    private int statusCode;
    private String statusDetailCode;
    private String statusText;

    public WimResponse() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDetailCode() {
        return statusDetailCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isFail() {
        return !isOk();
    }

    /**
     * Subclasses override this, for example RobustoResponse also accepts 20000 and VoIPResponse
     * checks for a body. isFail calls isOk, so it follows any override.
     */
    public boolean isOk() {
        return getStatusCode() == 200;
    }

    /**
     * Prints statusCode, statusText and requestId; statusDetailCode is left out.
     */
    @Override
    public String toString() {
        return "statusCode=" + statusCode
                + ", statusText='" + statusText + '\''
                + ", requestId='" + requestId + '\'';
    }

}
