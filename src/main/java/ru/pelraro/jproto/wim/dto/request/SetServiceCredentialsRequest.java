/*
 * Builds a signed GET URL that sets a service name, a service token and its expiry for the session
 * given by aimsid. The constructor fills the fields and then turns the object into a query string
 * through the session's RequestSigner. It signs that string for the fixed endpoint and caches the
 * full URL. getUrl returns the cached URL whatever network is passed in.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.SetServiceCredentialsResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class SetServiceCredentialsRequest extends WimRequest<SetServiceCredentialsResponse> {
    private static final String SET_CREDENTIALS_URL = "https://www.cyrevia.com/api/credentials/setServiceCredentials";
    /**
     * Fixed to DEV_ID and labelled "k" by its ParamName.
     */
    @ParamName("k")
    private final String devId = DEV_ID;
    @ParamName("a")
    private String tokenA;
    private String serviceName;
    private String serviceToken;
    private long serviceTokenExpirationDate;
    private long ts;

    private final String url;

    public SetServiceCredentialsRequest(String aimsid, String serviceName, String serviceToken,
                                        long serviceTokenExpirationDate, long ts, WimNetwork network) {
        this.tokenA = aimsid;
        this.serviceName = serviceName;
        this.serviceToken = serviceToken;
        this.serviceTokenExpirationDate = serviceTokenExpirationDate;
        this.ts = ts;

        // Signing happens in the constructor, so every field must already be set, and
        // network.session must exist. Changing fields afterwards would not change the URL.
        String query = network.session.getRequestSigner().toQueryString(this);
        String signedQuery = network.session.getRequestSigner().sign(RequestSigner.HttpMethod.GET, SET_CREDENTIALS_URL, query);

        // getUrl ignores its argument and returns this string.
        this.url = SET_CREDENTIALS_URL + "?" + signedQuery;
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        return url;
    }
}
