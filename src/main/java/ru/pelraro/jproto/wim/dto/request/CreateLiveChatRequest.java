/*
 * Builds the Robusto createChat call from a RequestParams builder. Callers chain the fluent
 * setters on RequestParams and pass the object to the constructor. Later, fillParams copies each
 * field into the JSON parameters, wraps each member id in an {"sn": ...} object and hands lat and
 * lon to addLocation. The builder is held by reference, so changes made to it after construction
 * still show up when the parameters are filled.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class CreateLiveChatRequest extends RobustoRequest<RobustoResponse>{

    /**
     * Mutable holder for the chat settings. Each setter returns this so calls can be chained, as
     * in new RequestParams().setName(n).setLive(true).
     */
    public static class RequestParams {
        private String name;
        private String aimSid;
        private String avatarId;
        private boolean live;
        private List<String> members;
        private String about;
        /**
         * Boxed so that a coordinate can be left as null.
         */
        private Double lat;
        private Double lon;
        private boolean isPublic;
        private String location;
        private boolean joinModeration;
        private boolean ageRestriction;
        private String defaultRole;
        private boolean controlled;

        public RequestParams setName(String name) {
            this.name = name;
            return this;
        }

        public RequestParams setAimSid(String aimSid) {
            this.aimSid = aimSid;
            return this;
        }

        public RequestParams setAvatarId(String avatarId) {
            this.avatarId = avatarId;
            return this;
        }


        public RequestParams setLive(boolean live) {
            this.live = live;
            return this;
        }


        public RequestParams setMembers(List<String> members) {
            this.members = members;
            return this;
        }


        public RequestParams setLat(Double lat) {
            this.lat = lat;
            return this;
        }

        public RequestParams setLon(Double lon) {
            this.lon = lon;
            return this;
        }


        public RequestParams setPublic(boolean isPublic) {
            this.isPublic = isPublic;
            return this;
        }


        public RequestParams setJoinModeration(boolean joinModeration) {
            this.joinModeration = joinModeration;
            return this;
        }


        public RequestParams setAgeRestriction(boolean ageRestriction) {
            this.ageRestriction = ageRestriction;
            return this;
        }


        public RequestParams setDefaultRole(String defaultRole) {
            this.defaultRole = defaultRole;
            return this;
        }


        public RequestParams setControlled(boolean controlled) {
            this.controlled = controlled;
            return this;
        }

    }

    public CreateLiveChatRequest(String devId, String token, long reqId, RequestParams params) {
        super(devId, token, reqId);
        this.requestParams = params;
    }

    private final RequestParams requestParams;

    @Override
    public void fillParams(JsonObject p) {
        // String fields left null are still added; Gson's addProperty stores them as JSON null.
        p.addProperty("name", requestParams.name);
        p.addProperty("aimSid", requestParams.aimSid);
        p.addProperty("avatarId", requestParams.avatarId);
        // Booleans go out as JSON true or false, not as the 1 or 0 used by some query-string
        // requests.
        p.addProperty("live", requestParams.live);
        JsonArray membersArray = new JsonArray();
        // Members must be set before filling. A null list throws a NullPointerException here,
        // while an empty list sends an empty array.
        for (String member : requestParams.members) {
            JsonObject m = new JsonObject();
            m.addProperty("sn", member);
            membersArray.add(m);
        }
        p.add("members", membersArray);
        p.addProperty("about", requestParams.about);
        // Latitude and longitude go through the inherited addLocation helper instead of being
        // written as plain properties.
        addLocation(p, requestParams.lat, requestParams.lon);
        p.addProperty("public", requestParams.isPublic);
        p.addProperty("location", requestParams.location);
        p.addProperty("joinModeration", requestParams.joinModeration);
        p.addProperty("controlled", requestParams.controlled);
        p.addProperty("ageRestriction", requestParams.ageRestriction);
        p.addProperty("defaultRole", requestParams.defaultRole);
    }

    @Override
    public String getMethodName() {
        return "createChat";
    }
}
