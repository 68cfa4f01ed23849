/*
 * Builds a JSON-RPC style "modChatAlpha" call that edits a chat's settings. The chat is identified
 * by sn, and the new values come from a ModChatData holder. fillParams always writes sn and copies
 * only the non-null holder fields into params, so a null field is simply left out of the request.
 * The envelope with token, clientId and reqId comes from RobustoRequest.getContent, which calls
 * fillParams.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class ModChatAlphaRequest extends RobustoRequest<RobustoResponse> {

    private final String sn;
    private final ModChatData data;

    public ModChatAlphaRequest(String requestId, String authToken, long clientId, String aimId, ModChatData data) {
        super(requestId, authToken, clientId);
        // The aimId argument is kept under the name sn and sent under the key "sn".
        this.sn = aimId;
        this.data = data;
    }

    @Override
    public void fillParams(JsonObject params) {
        // The chat key is written unconditionally, while every setting below is optional.
        params.addProperty("sn", sn);
        // A null field in ModChatData means the key is absent from params, not sent as an empty
        // value.
        if (data.name != null) {
            params.addProperty("name", data.name);
        }

        if (data.about != null) {
            params.addProperty("about", data.about);
        }

        if (data.rules != null) {
            params.addProperty("rules", data.rules);
        }

        // Coordinates go through addLocation, which adds a "geo" object only when both are
        // present; for example lat 55.75 with lon null adds nothing.
        addLocation(params, data.lat, data.lon);

        if (data.live != null) {
            params.addProperty("live", data.live);
        }

        if (data.isPublic != null) {
            params.addProperty("public", data.isPublic);
        }

        if (data.location != null) {
            params.addProperty("location", data.location);
        }

        if (data.ageRestriction != null) {
            params.addProperty("ageRestriction", data.ageRestriction);
        }

        if (data.defaultRole != null) {
            params.addProperty("defaultRole", data.defaultRole);
        }

        if (data.controlled != null) {
            params.addProperty("controlled", data.controlled);
        }

        if (data.joinModeration != null) {
            params.addProperty("joinModeration", data.joinModeration);
        }

        if (data.voiceChat != null) {
            params.addProperty("voiceChat", data.voiceChat);
        }
    }

    @Override
    public String getMethodName() {
        return "modChatAlpha";
    }

    /**
     * An immutable holder for the optional settings; its private fields are read directly by the
     * enclosing request, which Java allows for nested classes.
     */
    public static class ModChatData {

        private final String name;
        private final String about;
        private final String rules;
        private final Double lat;
        private final Double lon;
        private final Boolean live;
        private final Boolean isPublic;
        private final String location;
        private final Boolean joinModeration;
        private final Boolean controlled;
        private final Boolean ageRestriction;
        private final String defaultRole;
        private final Boolean voiceChat;

        /**
         * Thirteen positional arguments, several of them adjacent Booleans (joinModeration,
         * controlled, ageRestriction), so swapped arguments compile silently; keep callers aligned
         * with this order.
         */
        public ModChatData(String name, String about, String rules, Double lat, Double lon, Boolean live, Boolean isPublic, String location, Boolean joinModeration, Boolean controlled, Boolean ageRestriction, String defaultRole, Boolean voiceChat) {
            this.name = name;
            this.about = about;
            this.rules = rules;
            this.lat = lat;
            this.lon = lon;
            this.live = live;
            this.isPublic = isPublic;
            this.location = location;
            this.joinModeration = joinModeration;
            this.controlled = controlled;
            this.ageRestriction = ageRestriction;
            this.defaultRole = defaultRole;
            this.voiceChat = voiceChat;
        }
    }
}
