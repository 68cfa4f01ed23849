/*
 * Base for Robusto calls made for an existing client. It replaces the parent envelope with one
 * that uses a stored token and clientId instead of the session token and DEV_ID.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public abstract class RobustoRequest<T extends RobustoResponse> extends RobustoICQRequest<T> {

    private final String token;
    private long clientId;

    public RobustoRequest(String requestId, String token, long clientId) {
        super(requestId);
        this.token = token;
        this.clientId = clientId;
    }

    @Override
    public RequestBody getContent(WimNetwork network) {
        JsonObject json = new JsonObject();
        json.addProperty("method", getMethodName());
        json.addProperty("reqId", requestId);
        // The token comes from the constructor, so it can differ from network.session.token.
        json.addProperty("authToken", token);
        // The result is, for example,
        // {"method":"getSnapIgnore","reqId":"r1","authToken":"t","clientId":5,"params":{}}, and no
        // icqAkes key is written.
        json.addProperty("clientId", clientId);
        JsonObject params = new JsonObject();
        fillParams(params);
        json.add("params", params);
        return new FormEncodedBody(json.toString());
    }

}
