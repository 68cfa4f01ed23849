/*
 * Builds an "addSnapIgnore" call that sends one sn inside the standard Robusto envelope.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class RobustoAddSnapIgnoreRequest extends RobustoRequest<RobustoResponse> {


    private final String sn;

    /**
     * The argument order puts sn first, ahead of requestId, authToken and clientId.
     */
    public RobustoAddSnapIgnoreRequest(String sn, String requestId, String authToken, long clientId) {
        super(requestId, authToken, clientId);
        this.sn = sn;
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("sn", sn);
    }

    @Override
    public String getMethodName() {
        return "addSnapIgnore";
    }
}
