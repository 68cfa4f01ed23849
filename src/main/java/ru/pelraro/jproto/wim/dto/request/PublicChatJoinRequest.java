/*
 * Builds a "joinChatAlpha" call that joins the public chat identified by stamp, with an optional
 * expoType and age.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class PublicChatJoinRequest extends RobustoRequest<RobustoResponse> {

    private final String stamp;
    private final String expoType;
    private final Integer age;

    public PublicChatJoinRequest(String requestId, String authToken, long clientId, String stamp, String expoType, Integer age) {
        super(requestId, authToken, clientId);
        this.stamp = stamp;
        this.expoType = expoType;
        this.age = age;
    }

    @Override
    public void fillParams(JsonObject params) {
        // The stamp is always written, while the two values below are added only when non-null.
        params.addProperty("stamp", stamp);
        if (expoType != null) {
            params.addProperty("expoType", expoType);
        }

        // Because age is an Integer, null omits the key, while zero is still sent as 0.
        if (age != null) {
            params.addProperty("age", age);
        }
    }

    @Override
    public String getMethodName() {
        return "joinChatAlpha";
    }
}
