/*
 * Carries the string from mrimkey, returned by getMrimkey.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetMrimKeyResponse extends WimResponse {
    private String target;
    private String mrimkey;

    public String getMrimkey() {
        return mrimkey;
    }
}
