/*
 * Describes the mchat/AddChat call that creates a chat from a name, a member list and a request
 * id.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

@SuppressWarnings("FieldCanBeLocal")
public class CreateChatRequest extends ApiBasedRequest<ChatMethodResponse> {

	@ParamName("chat_name")
	private final String chatName;

	private final String members;

	@ParamName("r")
	private String requestId;

	public CreateChatRequest(String chatName, Iterable<String> members, String requestId) {
		super("mchat/AddChat");
		this.requestId = requestId;
		this.chatName = chatName;
		// Members are joined with ';' into one parameter, so [a, b] becomes "a;b".
		this.members = CollectionUtils.of(members).toString(";");
	}
}
