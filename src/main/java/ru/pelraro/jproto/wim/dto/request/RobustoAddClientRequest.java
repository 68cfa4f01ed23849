/*
 * Builds the "addClient" call that registers this client with the rapi endpoint. It describes the
 * client in a "ua" object made from the label, build number and version. It overrides getContent,
 * so the envelope carries the token given to the constructor and omits clientId and icqAkes.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.RobustoAddClientResponse;

public class RobustoAddClientRequest extends RobustoICQRequest<RobustoAddClientResponse> {
    private final String token;
    private final String uaLabel;
    private final int buildNumber;
    private final String version;

    public RobustoAddClientRequest(String requestId, String token, String uaLabel, int buildNumber, String version) {
        super(requestId);
        this.token = token;
        this.uaLabel = uaLabel;
        this.buildNumber = buildNumber;
        this.version = version;
    }

    @Override
    public void fillParams(JsonObject params) {
        // The os and app values are fixed; only label, build and version vary per instance.
        JsonObject ua = new JsonObject();
        ua.addProperty("os", "android");
        ua.addProperty("app", "icq");
        ua.addProperty("label", uaLabel);
        // The build is added as a JSON number, not a string.
        ua.addProperty("build", buildNumber);
        ua.addProperty("version", version);
        params.add("ua", ua);
    }

    /**
     * Replaces the RobustoICQRequest body. The authToken comes from the constructor instead of
     * network.session.token, and no icqAkes or clientId key is written.
     */
    @Override
    public RequestBody getContent(WimNetwork network) {
        JsonObject json = new JsonObject();
        json.addProperty("method", getMethodName());
        json.addProperty("reqId", requestId);
        json.addProperty("authToken", token);
        JsonObject params = new JsonObject();
        // fillParams must run before params is attached so that the "ua" object is present in the
        // body.
        fillParams(params);
        json.add("params", params);
        return new FormEncodedBody(json.toString());
    }

    @Override
    public String getMethodName() {
        return "addClient";
    }
}
