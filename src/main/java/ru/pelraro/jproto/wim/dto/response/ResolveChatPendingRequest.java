/*
 * Builds the chatResolvePending request, carrying a target sn plus one approve flag per member sn.
 * The session values aimsid, reqId and reqCounter go straight to the RobustoRequest constructor.
 * fillParams then adds only the request-specific JSON to the object it is given.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.request.RobustoRequest;

public class ResolveChatPendingRequest extends RobustoRequest<RobustoResponse> {

    private final String sn;
    private List<ResolvedPendingMember> members = Collections.emptyList();

    public ResolveChatPendingRequest(String aimsid, String reqId, long reqCounter, String sn, List<ResolvedPendingMember> members) {
        super(aimsid, reqId, reqCounter);

        this.sn = sn;
        this.members = members;

    }

    /**
     * Writes sn, then a members array of objects with sn and approve, in list order; an empty list
     * yields an empty array.
     */
    @Override
    public void fillParams(JsonObject unwrappedParams) {
        unwrappedParams.addProperty("sn", sn);

        final JsonArray jMembers = new JsonArray();
        for (ResolvedPendingMember member : members) {
            final JsonObject jMember = new JsonObject();
            jMember.addProperty("sn", member.sn);
            jMember.addProperty("approve", member.approve);
            jMembers.add(jMember);
        }
        unwrappedParams.add("members", jMembers);
    }

    @Override
    public String getMethodName() {
        return "chatResolvePending";
    }

    /**
     * Immutable pair of a member sn and its approve flag, read directly by fillParams.
     */
    public static class ResolvedPendingMember {

        private final String sn;
        private final boolean approve;

        public ResolvedPendingMember(String sn, boolean approve) {
            this.sn = sn;
            this.approve = approve;
        }
    }

}
