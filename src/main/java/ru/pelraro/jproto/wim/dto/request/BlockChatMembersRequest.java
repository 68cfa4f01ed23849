/*
 * Builds the Robusto blockChatMembers call: fillParams writes the chat's sn and wraps each member
 * id in its own {"sn": ...} object inside the members array.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class BlockChatMembersRequest extends RobustoRequest<RobustoResponse>{

    public BlockChatMembersRequest(String devId, String token, long reqId, String chatSn, String[] members) {
        super(devId, token, reqId);
        this.chatSn = chatSn;
        this.members = members;
    }

    private final String chatSn;
    private final String[] members;

    @Override
    public void fillParams(JsonObject p) {
        p.addProperty("sn", chatSn);
        JsonArray membersArray = new JsonArray();
        // Members keep the array order. An empty array sends an empty list, and a null array
        // throws a NullPointerException here.
        for (String member : members) {
            JsonObject m = new JsonObject();
            m.addProperty("sn", member);
            membersArray.add(m);
        }
        p.add("members", membersArray);
    }

    @Override
    public String getMethodName() {
        return "blockChatMembers";
    }

}
