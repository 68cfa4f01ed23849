/*
 * Builds the signed form POST that confirms a phone number with an SMS code, a request id and a
 * transaction id. getContent turns the annotated fields into a query string with the session's
 * request signer, signs it for POST against the fixed URL from getUrl, and sends the signed text
 * as a form body.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.AttachPhoneResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class AttachPhoneRequest extends WimPostRequestBase<AttachPhoneResponse> {

	/**
	 * Per instance like the other parameters here, so each request keeps its own values.
	 */
	@ParamName("a")
	private String token;

	@ParamName("msisdn")
	private String msisdn;

	@ParamName("sms_code")
	private String smsCode;

	@ParamName("r")
    private String requestId;

    @ParamName("trans_id")
    private String trans_id;

	@ParamName("k")
	private static final String devId = DEV_ID;

	@ParamName("ts")
	private long timeStamp;

	private final String locale;

	public AttachPhoneRequest(String token, String msisdn, String smsCode, String requestId, String transId, long timeStamp) {
		this.token = token;
		this.msisdn = msisdn;
		this.smsCode = smsCode;
		this.requestId = requestId;
        this.trans_id = transId;
		// The timestamp is used exactly as the caller passes it; no server time offset is added
		// here.
		this.timeStamp = timeStamp;
		locale = Util.getLocaleString();
	}

	@Override
	public RequestBody getContent(WimNetwork client) {
		String message = client.session.getRequestSigner().toQueryString(this);
		// Signing with getUrl(client) keeps the endpoint and the signature in step.
		message = client.session.getRequestSigner().sign(RequestSigner.HttpMethod.POST, getUrl(client), message);
		return new FormEncodedBody(message);
	}

	@Override
	public String getUrl(WimNetwork client) {
		return "https://www.messenger.example/smsreg/attachPhoneNumber.php";
	}


}
