/*
 * Shared base for chat-member edits: a subclass passes its URL path, and the constructor stores
 * the chat id, the request id and the members joined into one semicolon-separated string.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

@SuppressWarnings("FieldCanBeLocal")
public abstract class EditChatMembersBase extends ApiBasedRequest<ChatMethodResponse> {

	@ParamName("chat_id")
	private final String chatId;

	private final String members;

	@ParamName("r")
	private String requestId;

	public EditChatMembersBase(String urlPath, String chatId, Iterable<String> members, String requestId) {
		super(urlPath);
		this.requestId = requestId;
		this.chatId = chatId;
		this.members = CollectionUtils.of(members).toString(";");
	}
}
