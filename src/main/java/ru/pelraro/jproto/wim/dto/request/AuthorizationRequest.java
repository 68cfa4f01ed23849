/*
 * Describes the buddylist/requestAuthorization call, sending the buddy id as t along with the
 * authorization message; ApiBasedRequest adds the aimsid and builds the URL.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.AuthorizationResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

@SuppressWarnings("FieldCanBeLocal")
public class AuthorizationRequest extends ApiBasedRequest<AuthorizationResponse> {

	@ParamName("t")
	private String buddyId;
	@ParamName("authorizationMsg")
	private String authorizationMsg;

	public AuthorizationRequest(String buddyId, String authorizationMsg) {
		super("buddylist/requestAuthorization");
		this.buddyId = buddyId;
		this.authorizationMsg = authorizationMsg;
	}
}
