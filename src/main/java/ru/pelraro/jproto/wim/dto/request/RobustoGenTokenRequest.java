/*
 * Requests a Robusto token from rapi genToken with a signed form POST. The token and timestamp
 * fields are annotated "a" and "ts". getContent turns the request into a query string and then
 * signs it with the session's RequestSigner, and the reply is parsed as a RobustoGenTokenResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.Reader;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.parser.ResponseParser;
import ru.pelraro.jproto.wim.dto.response.RobustoGenTokenResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

/**
 * This request is for generating robusto token.
 */
public class RobustoGenTokenRequest extends WimRequest<RobustoGenTokenResponse> {

    private final static String k = DEV_ID;

    @ParamName("a")
    private final String token;

    @ParamName("ts")
    private final long timeStamp;

    public RobustoGenTokenRequest(final String token, final long timeStamp) {
        this.token = token;
        this.timeStamp = timeStamp;
    }

    @Override
    public RequestBody getContent(final WimNetwork network) {
        final RequestSigner signer = network.session.getRequestSigner();
        // The form is built from this object's fields by the signer, so a field change here
        // changes what is signed.
        final String urlEncodedForm = signer.toQueryString(this);
        // The URL is signed via getUrl, so the signed URL and the URL posted to stay in step if
        // the endpoint changes.
        final String httpString = signer.sign(RequestSigner.HttpMethod.POST, getUrl(network), urlEncodedForm);
        // The signed string, not the unsigned form, becomes the body.
        return new FormEncodedBody(httpString);
    }

    @Override
    public String getUrl(final WimNetwork network) {
        return "https://rapi.icq.net/genToken";
    }

    @Override
    public RobustoGenTokenResponse parseResponse(final ResponseParser parser, final Reader reader) {
        return parser.parse(reader, this);
    }
}
