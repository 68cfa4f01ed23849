/*
 * Describes the android/check_regid call, which carries one registration id along with the aimsid
 * that ApiBasedRequest supplies.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.CheckGcmRegIdResponse;

@SuppressWarnings("FieldCanBeLocal")
public class CheckGcmRegIdRequest extends ApiBasedRequest<CheckGcmRegIdResponse> {
	private final String androidRegId;

	public CheckGcmRegIdRequest(String androidRegId) {
		super("android/check_regid");
		this.androidRegId = androidRegId;
	}
}
