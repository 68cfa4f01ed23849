package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

/**
 * Builds a "modClient" call that updates the registered client's label, build and version. It
 * sends the same "ua" shape as addClient, but through RobustoRequest, so clientId and the given
 * token are included.
 */
public class RobustoModClientRequest extends RobustoRequest<RobustoResponse> {

    private final String uaLabel;
    private final int buildNumber;
    private final String version;

    public RobustoModClientRequest(String requestId, String token, long clientId, String uaLabel, int buildNumber, String version) {
        super(requestId, token, clientId);
        this.uaLabel = uaLabel;
        this.buildNumber = buildNumber;
        this.version = version;
    }

    @Override
    public void fillParams(JsonObject params) {
        JsonObject ua = new JsonObject();
        // These two values are fixed and must match what addClient sends.
        ua.addProperty("os", "android");
        ua.addProperty("app", "icq");
        ua.addProperty("label", uaLabel);
        ua.addProperty("build", buildNumber);
        ua.addProperty("version", version);
        params.add("ua", ua);
    }

    @Override
    public String getMethodName() {
        return "modClient";
    }
}
