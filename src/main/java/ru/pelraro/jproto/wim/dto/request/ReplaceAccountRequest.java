package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimSession;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.ReplaceAccountResponse;
import ru.pelraro.toolkit.Util;

/**
 * This request is for replacing an account.
 */
public class ReplaceAccountRequest extends WimRequest<ReplaceAccountResponse> {

    /**
     * URL-encoded dummy URL used for the signed fromUin URL.
     */
    private static final transient String ENCODED_DUMMY_URL = Util.encode("http://www.cyrevia.com/replaceAccount");

    private final String staticAccountToken;

    private final String staticAccountSessionKey;

    private final long timeStamp;

    public ReplaceAccountRequest(String staticAccountToken, String staticAccountSessionKey, long timeStamp) {
        this.staticAccountToken = staticAccountToken;
        this.staticAccountSessionKey = staticAccountSessionKey;
        this.timeStamp = timeStamp;
    }

    @Override
    public RequestBody getContent(WimNetwork network) {
        RequestSigner requestSigner = network.session.getRequestSigner();
        WimSession wimSession = network.session;

        String currentToken = Util.encode(wimSession.token);
        String currentSessionKey = wimSession.sessionKey;

        String urlEncodedStaticToken = Util.encode(staticAccountToken);
        String devIdEncoded = Util.encode(DEV_ID);

        /**
         * Build up the signed params of the current account
         */
        String newUinSignedUri = new StringBuilder().append("a=")
                .append(currentToken).append("&k=")
                .append(devIdEncoded).append("&ts=")
                .append(timeStamp).toString();

        // The query is URL-encoded before signing, as the signature base string requires.
        String urlEncodedForSignedUrl = Util.encode(newUinSignedUri);

        // string to sign with the current session key
        String newUinStringForSignedUri =
                "POST&" + ENCODED_DUMMY_URL + '&' + urlEncodedForSignedUrl;

        String newUinSignature = requestSigner.computeSignature(newUinStringForSignedUri, currentSessionKey);

        String encodedSignature = Util.encode(newUinSignature);
        // The signature is appended after signing, so it is not part of the string it covers.
        newUinSignedUri += "&sig_sha256=" + encodedSignature;
        String fullNewUinSignedUrl = "http://www.cyrevia.com/replaceAccount?" + newUinSignedUri;
        String urlEncodedNewUinSignedUrl = Util.encode(fullNewUinSignedUrl);


        //now build up the body for the actual server request.
        String wimBody = new StringBuilder()
                //auth token for existing account
                .append("a=").append(urlEncodedStaticToken)
                .append("&f=json")
                //signed url with instructions about for what we going to use this account
                .append("&fromUinSignedUrl=").append(urlEncodedNewUinSignedUrl)
                //set devid for this request
                .append("&k=").append(devIdEncoded)
                .append("&r=").append(timeStamp)
                .append("&ts=").append(timeStamp)
                .toString();

        /**
         * As we are sending request against smsreg server we need use static account info
         */
        // string to sign with the static account session key
        String stringToSign = new StringBuilder()
                .append("POST").append('&')
                .append(Util.encode("https://www.cyrevia.com/smsreg/replaceAccount.php")).append('&')
                .append(Util.encode(wimBody))
                .toString();

        String signature = requestSigner.computeSignature(stringToSign, staticAccountSessionKey);
        // This must stay the last step. Any parameter appended afterwards would be unsigned.
        wimBody += "&sig_sha256=" + Util.encode(signature);

        return new FormEncodedBody(wimBody);
    }

    @Override
    public String getUrl(WimNetwork network) {
        return "https://www.cyrevia.com/smsreg/replaceAccount.php";
    }
}
