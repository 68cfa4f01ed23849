/*
 * Describes the buddylist/authorizeUser call that grants or refuses a buddy's authorization,
 * sending the buddy id as t.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.AuthorizeUserResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

@SuppressWarnings("FieldCanBeLocal")
public class AuthorizeBuddyRequest extends ApiBasedRequest<AuthorizeUserResponse> {

	@ParamName("t")
	private String buddyId;
	@ParamName("authorized")
	private int authorized;

	public AuthorizeBuddyRequest(String buddyId, boolean isAuthorized) {
		super("buddylist/authorizeUser");
		this.buddyId = buddyId;
		// Sent as 1 or 0 rather than true or false.
		this.authorized = isAuthorized ? 1 : 0;
	}
}
