/*
 * Holds a buddy identifier and an eternal flag for a call to the buddylist/Mute path, with the
 * reply read as a WimResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.WimResponse;

public class MuteBuddyRequest extends ApiBasedRequest<WimResponse> {

	private String buddy;
	private boolean eternal;
	
	public MuteBuddyRequest(final String buddy, final boolean eternal) {
		super("buddylist/Mute");
		this.buddy = buddy;
		this.eternal = eternal;
	}
}
