/*
 * Requests validation of a phone number by a form POST to a fixed endpoint. The fields are turned
 * into a query string by the session's RequestSigner, but unlike the session-start request the
 * result is not signed. The locale, the country and the check list are fixed at construction.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.ValidatePhoneResponse;
import ru.pelraro.toolkit.Util;

public class ValidatePhoneRequest extends WimRequest<ValidatePhoneResponse> {
    private final String msisdn;
    // serialized under its field name
    private final String r;
    private final String deviceId;
    // serialized under its field name
    private final String k = DEV_ID;
    private final String client;
    private final String platform = "android";
    private final String version;
    private final String locale = Util.getLocaleString();
    private final String countryCode;
    private final String checks;

    public ValidatePhoneRequest(String msisdn, String requestId, String deviceId, String client, String version, boolean forceIvr) {
        this.msisdn = msisdn;
        this.r = requestId;
        this.deviceId = deviceId;
        this.client = client;
        this.version = version;

        // The country comes from Util.getLocale(), not from msisdn.
        this.countryCode = Util.getLocale().getCountry();
        // forceIvr set to true sends "ivr", and otherwise "sms,call" is sent.
        this.checks = forceIvr ? "ivr" : "sms,call";
    }

    @Override
    public RequestBody getContent(WimNetwork wimNetwork) {
        String query = wimNetwork.session.getRequestSigner().toQueryString(this);

        return new FormEncodedBody(query);
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        return "https://www.cyrevia.com/smsreg/requestPhoneValidation.php";
    }
}
