/*
 * Builds a signed GET URL for auth/getInfo by hand: it writes the token, format, dev id, renewal
 * flag and an offset-corrected timestamp into a query string, signs it and appends it to the URL.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.AuthGetInfoResponse;

public class AuthGetInfoRequest extends WimRequest<AuthGetInfoResponse> {

    @Override
    public String getUrl(WimNetwork client) {
        String url = "https://api.login.messenger.example/auth/getInfo";

        StringBuilder sb = new StringBuilder();
        sb.append("a=").append(client.session.token);
        sb.append("&f=json");
        sb.append("&k=").append(DEV_ID);
        sb.append("&renewToken=true");

        // local time in seconds, corrected by the stored server offset
        long now = System.currentTimeMillis()/1000L;
        long offset = client.session.timeOffset;
        // Example: a clock reading of 1000 s with an offset of -5 sends ts=995.
        sb.append("&ts=").append(now+offset);

        // sign
        String signedQuery = client.session.getRequestSigner().sign(RequestSigner.HttpMethod.GET, url, sb.toString());
        return url + '?' + signedQuery;
    }

}
