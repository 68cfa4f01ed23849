/*
 * Holds entries from wire key suggestions; SuggestedContact declares no fields.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.toolkit.json.annotation.WireName;

public class GetSuggestedContactsResponse extends WimResponse {
	public static class SuggestedContact {
	}

	@WireName("suggestions")
	private SuggestedContact[] suggestedContacts;
}
