package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.NormalizePhoneResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

/**
 * This request is for normalizing a phone number.
 */
public class NormalizePhoneRequest extends WimRequest<NormalizePhoneResponse> {

    /**
     * The values passed in belong to each instance, so every request keeps its own.
     */
    @ParamName("k")
    private final static String devId = DEV_ID;

    @ParamName("r")
    private String requestId;

    private String countryCode;
    private String phoneNumber;

    /**
     * Use this constructor for sending a new request
     *
     * @param countryCode country code
     * @param phoneNumber phone number
     * @param requestId   request id
     */
    public NormalizePhoneRequest(final String countryCode, final String phoneNumber, final String requestId) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.requestId = requestId;
    }

    @Override
    public RequestBody getContent(final WimNetwork network) {
        // The body is the signer's form encoding of this object, sent unsigned to a fixed URL.
        return new FormEncodedBody(network.session.getRequestSigner().toQueryString(this));
    }

    @Override
    public String getUrl(final WimNetwork network) {
        return "https://www.cyrevia.com/smsreg/normalizePhoneNumber.php";
    }
}
