/*
 * Builds a "delSnapIgnore" call that sends one sn, the counterpart of addSnapIgnore, inside the
 * standard Robusto envelope.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class RobustoDelSnapIgnoreRequest extends RobustoRequest<RobustoResponse> {

    private final String sn;

    /**
     * The argument order puts sn first, ahead of requestId, authToken and clientId.
     */
    public RobustoDelSnapIgnoreRequest(String sn, String requestId, String authToken, long clientId) {
        super(requestId, authToken, clientId);
        this.sn = sn;
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("sn", sn);
    }

    @Override
    public String getMethodName() {
        return "delSnapIgnore";
    }
}
