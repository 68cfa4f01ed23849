/*
 * Builds the Robusto delMsg call for one message, identified by the chat's sn and the message id,
 * with a shared flag sent as a JSON boolean.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class DeleteChatMessageRequest extends RobustoRequest<RobustoResponse> {

    /**
     * All values are fixed here; fillParams only copies them.
     */
    public DeleteChatMessageRequest(String devId, String token, long reqId, String screenName, long msgId, boolean shared) {
        super(devId, token, reqId);
        this.screenName = screenName;
        this.msgId = msgId;
        this.shared = shared;
    }

    private final String screenName;
    private final long msgId;
    private final boolean shared;

    @Override
    public void fillParams(JsonObject p) {
        p.addProperty("sn", screenName);
        p.addProperty("msgId", msgId);
        p.addProperty("shared", shared);
    }

    @Override
    public String getMethodName() {
        return "delMsg";
    }
}
