/*
 * Auth-info reply read from the data and token sections per SectionName. The token field is taken
 * from wire key a.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.parser.SectionName;
import ru.pelraro.toolkit.json.annotation.WireName;

/**
 * Ответ для {@link AuthGetInfoRequest}
 */
@SectionName({"data", "token"})
public class AuthGetInfoResponse extends WimResponse {

	private String sessionKey;
	private long hostTime;

	@WireName("a")
	private String token;

	public long getHostTime() {
		return hostTime;
	}

	public String getToken() {
		return token;
	}
}
