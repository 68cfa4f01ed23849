/*
 * Describes the buddylist/addBuddy call, storing the buddy, group, stamp, authorization message
 * and location-group flag for ApiBasedRequest to put into the query string.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.AddBuddyResponse;

@SuppressWarnings("FieldCanBeLocal")
public class AddBuddyRequest extends ApiBasedRequest<AddBuddyResponse> {
	private String buddy;
	private String group;
	private String stamp;
	private String authorizationMsg;

	private boolean locationGroup = false;

	public AddBuddyRequest(String buddy, String group, String stamp, String authorizationMsg, boolean isLocationGroup) {
		super("buddylist/addBuddy");
		this.buddy = buddy;
		this.group = group;
		this.stamp = stamp;
		this.authorizationMsg = authorizationMsg;
		this.locationGroup = isLocationGroup;
	}

	/**
	 * No constructor argument sets it, so it always stays true.
	 */
	private boolean preAuthorized = true;
}
