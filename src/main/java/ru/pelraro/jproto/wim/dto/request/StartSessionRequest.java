/*
 * Describes the session-start POST and gathers device, build, event, presence, visibility and
 * capability settings into one object. getContent turns the object into a query string through the
 * session's RequestSigner and signs it for POST against getUrl. It then wraps the result as a form
 * body. The token may be null, because StartSessionWithTokenRequest builds one that way.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class StartSessionRequest extends WimRequest<StartSessionResponse> {
    /**
     * Public, non-final and static, so a change made anywhere affects every later reader.
     */
    public static long pollTimeout = 30_000;
    private static final int mobile = 1;
    private static final String view = "mobile";
    /**
     * 31536000 equals 365 × 86400, which is one year if the value is counted in seconds.
     */
    private static final long sessionTimeout = 31536000;
    // serialized under its field name
    private static final String k = DEV_ID;
    private static final String imf = "plain";
    private static final int rawMsg = 0;
    private static final int minimizeResponse = 0;
    private static final String clientVersion = "v0.01";
    private static final String clientName = "Android Agent";
    private static final String androidExtraPns = "certV=agent";

    @ParamName("ts")
    private final long timeStamp;

    @ParamName("a")
    private final String token;


    private final int buildNumber;
    private final String deviceId;
    private final List<String> events;
    private final List<String> includePresenceFields;
    private final boolean invisible;

    private String assertCaps;
    private String interestCaps;
    private final String language;

    public StartSessionRequest(final String token, String deviceId, int buildNumber,
                               final List<String> events, final List<String> includePresenceFields,
                               boolean invisible, Capabilities capabilities, long timeStamp) {
        this.buildNumber = buildNumber;
        this.token = token;
        this.deviceId = deviceId;
        this.events = events;
        this.includePresenceFields = includePresenceFields;
        this.invisible = invisible;
        this.timeStamp = timeStamp;
        // capabilities must be non-null, and both lists are joined once, at construction.
        assertCaps = Capabilities.joinCaps(capabilities.assertCaps);
        interestCaps = Capabilities.joinCaps(capabilities.interestCaps);

        // The locale is captured when the object is built, so a later locale change does not reach
        // this request.
        this.language = Util.getLocaleString();
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        // Fixed host, unlike requests built on getBaseApiUrl.
        return "https://api.icq.net/aim/startSession";
    }


    @Override
    public RequestBody getContent(WimNetwork wimNetwork) {
        // Signing runs on each getContent call and uses getUrl, so the signed URL is the one
        // posted to. wimNetwork.session must be set.
        String query = wimNetwork.session.getRequestSigner().toQueryString(this);
        String signedQuery = wimNetwork.session.getRequestSigner().sign(RequestSigner.HttpMethod.POST, getUrl(wimNetwork), query);

        return new FormEncodedBody(signedQuery);
    }
}
