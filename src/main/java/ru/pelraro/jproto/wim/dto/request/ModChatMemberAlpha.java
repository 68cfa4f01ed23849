/*
 * Builds a "modChatMemberAlpha" call that sets the role of one member in the chat identified by
 * stamp, adding all three values to params unconditionally.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class ModChatMemberAlpha extends RobustoRequest<RobustoResponse> {
    private final String contactId;
    private final String role;
    private final String stamp;


    public ModChatMemberAlpha(String requestId, String authToken, long clientId, String stamp, String contactId, String role) {
        super(requestId, authToken, clientId);
        this.stamp = stamp;
        this.contactId = contactId;
        this.role = role;
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("stamp", stamp);
        // The contactId field is sent under the key "memberSn".
        params.addProperty("memberSn", contactId);
        params.addProperty("role", role);
    }

    @Override
    public String getMethodName() {
        return "modChatMemberAlpha";
    }

}
