/*
 * Builds a form POST that logs in with a phone, a session id and a token, and carries new-session
 * settings in the same body. The constructor creates an inner StartSessionRequest with a null
 * token and the current time. getContent turns this object and the inner request into separate
 * query strings with the session's RequestSigner and joins them with "&". The body is not signed
 * here.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class StartSessionWithTokenRequest extends WimRequest<StartSessionWithTokenResponse> {
    private final String phone;
    private final String sessionId;
    private final String token;
    /**
     * Marked transient, and its parameters are added in getContent by serializing it on its own.
     */
    private final transient StartSessionRequest startSessionRequest;

    @ParamName("createAccount")
    private static final int createAccount = 1;
    private final String locale = Util.getLocaleString();

    public StartSessionWithTokenRequest(final String phone, final String sessionId, final String token,
                                        String devId, int buildNumber,
                                        final List<String> events, final List<String> includePresenceFields,
                                        boolean invisible, Capabilities capabilities) {
        this.phone = phone;
        this.sessionId = sessionId;
        this.token = token;

        // The timestamp is taken when this object is built, not when the request is sent.
        this.startSessionRequest = new StartSessionRequest(null, devId, buildNumber, events, includePresenceFields, invisible, capabilities, System.currentTimeMillis());
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        return "https://www.cyrevia.com/smsreg/loginWithSession.php";
    }


    @Override
    public RequestBody getContent(WimNetwork wimNetwork) {
        // For example, "phone=…&sessionId=…" and "ts=…&k=…" become one body with "&" between them.
        String query = String.format("%s&%s", wimNetwork.session.getRequestSigner().toQueryString(this), wimNetwork.session.getRequestSigner().toQueryString(startSessionRequest));

        return new FormEncodedBody(query);
    }
}
