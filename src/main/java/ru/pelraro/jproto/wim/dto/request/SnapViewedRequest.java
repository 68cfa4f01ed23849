/*
 * Builds a "snapViewed" call: fillParams writes the contact id under "sn" and the snap id under
 * "snapId" into the object it is given. The token, device id and request id go to the
 * RobustoRequest base.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.SnapHistoryStateResponse;

public class SnapViewedRequest extends RobustoRequest<SnapHistoryStateResponse> {
    private final String contactId;
    private final long snapId;

    public SnapViewedRequest(String token, String devId, long reqId, String contactId, long snapId) {
        super(token, devId, reqId);

        this.contactId = contactId;
        this.snapId = snapId;
    }

    @Override
    public String getMethodName() {
        return "snapViewed";
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("sn", contactId);
        params.addProperty("snapId", snapId);
    }
}
