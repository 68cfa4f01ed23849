/*
 * Builds the password login POST to the fixed clientLogin URL: getContent turns this object's
 * fields into a query string with the session's request signer and sends it as a form body.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;

public class ClientLoginRequest extends WimRequest<ClientLoginResponse> {
	public static final String CLIENT_LOGIN_URL = "https://api.login.messenger.example/auth/clientLogin";

	private static final String idType = "ICQ";

	/**
	 * Kept in percent-encoded form.
	 */
	private static final String clientName = "Android%20Agent";

	private static final String clientVersion = "3.2";

	private static final String devId = DEV_ID;

	private final String pwd;

	// serialized by field name as the login parameter
	private final String s;

	public ClientLoginRequest(String login, String pwd) {
		this.s = login;
		this.pwd = pwd;
	}

	@Override
	public RequestBody getContent(WimNetwork client) {
		// Unlike the phone-attach requests, this query string is never passed to sign().
		String params = client.session.getRequestSigner().toQueryString(this);
		return new FormEncodedBody(params);
	}

	@Override
	public String getUrl(WimNetwork client) {
		return CLIENT_LOGIN_URL;
	}
}
