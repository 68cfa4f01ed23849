/*
 * Builds a "reportAbuse" call that reports the user named by screenName, sending the context and
 * reason enum constants by name.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.AbuseContext;
import ru.pelraro.jproto.wim.dto.AbuseReason;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class ReportAbuseRequest extends RobustoRequest<RobustoResponse> {
    private String screenName;
    private final AbuseContext context;
    private final AbuseReason reason;

    public ReportAbuseRequest(String requestId, String authToken, long clientId, String screenName, AbuseContext context, AbuseReason reason) {
        super(requestId, authToken, clientId);
        this.screenName = screenName;
        this.context = context;
        this.reason = reason;
    }

    @Override
    public void fillParams(JsonObject params) {
        params.addProperty("sn", screenName);
        // The server receives the enum constant names, so renaming a constant changes the value
        // sent. Both context and reason must be non-null, otherwise name() throws a
        // NullPointerException.
        params.addProperty("context", context.name());
        params.addProperty("reason", reason.name());
    }

    @Override
    public String getMethodName() {
        return "reportAbuse";
    }
}
