/*
 * Builds the Robusto delHistory call, which sends a chat's sn and the message id up to which its
 * history is deleted.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class DeleteChatHistoryRequest extends RobustoRequest<RobustoResponse> {

    public DeleteChatHistoryRequest(String devId, String token, long reqId, String screenName, long upToMessageId) {
        super(devId, token, reqId );
        this.screenName = screenName;
        this.upToMessageId = upToMessageId;
    }

    private final String screenName;
    private final long upToMessageId;

    @Override
    public void fillParams(JsonObject p) {
        p.addProperty("sn", screenName);
        // Sent under the key uptoMsgId, with a lower-case t, not as the field is spelled.
        p.addProperty("uptoMsgId", upToMessageId);
    }

    @Override
    public String getMethodName() {
        return "delHistory";
    }
}
