/*
 * Response that keeps a raw body string; success means a body was kept, whatever the status code.
 */
package ru.pelraro.jproto.wim.dto.response;

public class VoIPResponse extends WimResponse {
    private String responseBody;

    public String getResponseBody() {
        return responseBody;
    }

    @Override
    public boolean isOk() {
        return responseBody != null;
    }

    /**
     * Stores body, replacing any earlier one, and always returns true; passing null makes isOk
     * false again.
     */
    public boolean keepResponseBody(String body) {
        responseBody = body;
        return true;
    }

    /**
     * Returns the raw body, which is null until one is kept.
     */
    @Override
    public String toString() {
        return responseBody;
    }
}
