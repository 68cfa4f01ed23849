/*
 * Builds the signed form POST that attaches a phone number using a verification session id and
 * token. The annotated fields supply the parameter names. getContent turns them into a query
 * string with the session's request signer, signs that string for POST against the fixed URL from
 * getUrl, and sends the result as a form body.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.AttachPhoneResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class AttachPhoneNumberWithTokenRequest extends WimPostRequestBase<AttachPhoneResponse> {

	/**
	 * Per instance, so each request keeps its own values.
	 */
	@ParamName("a")
	private String token;

	@ParamName("msisdn")
	private String msisdn;

	@ParamName("sessionId")
	private String verificationSessionId;

	@ParamName("token")
	private String verificationToken;

	@ParamName("k")
	private static final String devId = DEV_ID;

	@ParamName("ts")
	private long timeStamp;

	private final String locale;

	public AttachPhoneNumberWithTokenRequest(String token, String msisdn, String verificationSessionId,
	                                         String verificationToken, long timeStamp) {
		this.token = token;
		this.msisdn = msisdn;
		this.verificationSessionId = verificationSessionId;
		this.verificationToken = verificationToken;
		this.timeStamp = timeStamp;
		// Read once at construction, not when the request is sent.
		locale = Util.getLocaleString();
	}

	@Override
	public RequestBody getContent(WimNetwork client) {
		String message = client.session.getRequestSigner().toQueryString(this);
		// The signature covers the same URL that getUrl returns, so changing the endpoint there
		// also changes what gets signed.
		message = client.session.getRequestSigner().sign(RequestSigner.HttpMethod.POST, getUrl(client), message);
		return new FormEncodedBody(message);
	}

	@Override
	public String getUrl(WimNetwork client) {
		return "https://www.messenger.example/smsreg/attachPhoneByToken.php";
	}


}
