/*
 * Builds a "singleSnapViewed" call that reports one snap id for one contact, with the contact
 * under "sn" and the id under "snapId". It matches SnapViewedRequest field for field, and only the
 * method name differs.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.SnapHistoryStateResponse;

public class SingleSnapViewedRequest extends RobustoRequest<SnapHistoryStateResponse> {
    private final String contactId;
    private final long snapId;

    public SingleSnapViewedRequest(String token, String devId, long reqId, String contactId, long snapId) {
        super(token, devId, reqId);

        this.contactId = contactId;
        this.snapId = snapId;
    }

    @Override
    public String getMethodName() {
        return "singleSnapViewed";
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("sn", contactId);
        params.addProperty("snapId", snapId);
    }
}
