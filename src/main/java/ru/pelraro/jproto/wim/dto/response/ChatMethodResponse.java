/*
 * Chat command reply. result holds a ChatMethodResult status and chat_id a chat id; only these two
 * have getters.
 */
package ru.pelraro.jproto.wim.dto.response;

public class ChatMethodResponse extends WimResponse {
	private String target;

	private String chat_name;

	private String Chat_name;

	private String chat_id;

	private ChatMethodResult result;

	public ChatMethodResult getResult() {
		return result;
	}

	public String getChatId() {
		return chat_id;
	}
}
