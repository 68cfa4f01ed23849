/*
 * Chat search reply. The chats list defaults to empty, so getChats returns an empty list when none
 * arrive.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class FindChatResponse extends RobustoResponse {
	private boolean finish;
	private boolean restart;
	private String newTag;
	private List<GetChatInfoResponse> chats = Collections.emptyList();

	public List<GetChatInfoResponse> getChats() {
		return chats;
	}
}
