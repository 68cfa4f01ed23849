/*
 * Pings the current session by rebuilding the startSession URL from the session's aimsid, and its
 * reply is read as a StartSessionResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;

/**
 * This request is for pinging the current session.
 */
public class PingSessionRequest extends WimRequest<StartSessionResponse> {

    @Override
    public String getUrl(final WimNetwork network) {
        // For aimsid "abc" this yields ".../startSession?f=json&aimsid=abc&k=" followed by DEV_ID;
        // the values are appended as they are, without encoding.
        return new StringBuilder().append("https://api.icq.net/aim/startSession?f=json")
                .append("&aimsid=").append(network.aimsid)
                .append("&k=").append(DEV_ID).toString();
    }
}
