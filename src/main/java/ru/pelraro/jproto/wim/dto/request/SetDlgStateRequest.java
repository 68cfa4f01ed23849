/*
 * Builds a "setDlgStateWim" call that carries a contact id under "sn" and a lastRead number. The
 * constructor takes contactId and lastRead before the device id and request id, unlike sibling
 * requests.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class SetDlgStateRequest extends RobustoRequest<RobustoResponse> {
    private final String contactId;
    private final long lastRead;

    public SetDlgStateRequest(String token, String contactId, long lastRead, String devId, long reqId) {
        super(token, devId, reqId);
        this.contactId = contactId;
        this.lastRead = lastRead;
    }

    @Override
    public String getMethodName() {
        return "setDlgStateWim";
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("sn", contactId);
        params.addProperty("lastRead", lastRead);
    }
}
