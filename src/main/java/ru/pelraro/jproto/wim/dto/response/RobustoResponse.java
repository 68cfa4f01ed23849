/*
 * Response whose status comes from a nested RobustoStatus object, not from the WimResponse fields.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.dto.RobustoStatus;

public class RobustoResponse extends WimResponse {

    private RobustoStatus status;

    public RobustoResponse() {
    }

    /**
     * Code and reason are both read from status, while the detail code is always an empty string.
     */
    @Override
    public int getStatusCode() {
        return status.getCode();
    }

    @Override
    public String getStatusDetailCode() {
        return "";
    }

    @Override
    public String getStatusText() {
        return status.getReason();
    }

    @Override
    public boolean isFail() {
        return !isOk();
    }

    /**
     * Both 200 and 20000 count as success; e.g. code 40001 makes isOk false and isFail true.
     */
    @Override
    public boolean isOk() {
        final int statusCode = getStatusCode();
        return statusCode == 200 || statusCode == 20000;
    }

    @Override
    public String toString() {
        return "code=" + getStatusCode()
                + ", reason='" + getStatusText() + '\'';
    }

}
