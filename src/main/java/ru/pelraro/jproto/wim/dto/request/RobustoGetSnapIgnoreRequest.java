package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoGetSnapIgnoreResponse;

/**
 * Builds a "getSnapIgnore" call that takes no arguments, so the envelope's "params" is an empty
 * JSON object.
 */
public class RobustoGetSnapIgnoreRequest extends RobustoRequest<RobustoGetSnapIgnoreResponse> {

    public RobustoGetSnapIgnoreRequest(String requestId, String authToken, long clientId) {
        super(requestId, authToken, clientId);
    }

    /**
     * Must still be implemented, because the base class calls it; leaving it empty yields
     * "params":{}.
     */
    @Override
    public void fillParams(JsonObject params) {
        // no params
    }

    @Override
    public String getMethodName() {
        return "getSnapIgnore";
    }
}
