/*
 * Describes the buddylist/setBuddyAttribute call that updates a buddy's friendly, phone-number and
 * note attributes in one request.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.EditBuddyResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

@SuppressWarnings("FieldCanBeLocal")
public class EditBuddyRequest extends ApiBasedRequest<EditBuddyResponse> {

	/**
	 * Sent as buddy; the other fields have no annotation and are serialized by their field names.
	 */
	@ParamName("buddy")
	private String buddyId;
	private String friendly;
	private String smsNumber;
	private String workNumber;
	private String otherNumber;
	private String phoneNumber;
	private String note;

	public EditBuddyRequest(String buddyId, String friendly, String smsNumber, String workNumber, String otherNumber, String phoneNumber, String note) {
		super("buddylist/setBuddyAttribute");
		this.buddyId = buddyId;
		this.friendly = friendly;
		this.smsNumber = smsNumber;
		this.workNumber = workNumber;
		this.otherNumber = otherNumber;
		this.phoneNumber = phoneNumber;
		this.note = note;
	}
}
