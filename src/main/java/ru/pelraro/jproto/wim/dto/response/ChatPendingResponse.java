/*
 * Holds a chat's pending list. The list starts empty, so getPendingList returns an empty list, not
 * null, unless parsing replaces it.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.ChatMemberResponse;

public class ChatPendingResponse extends RobustoResponse implements Serializable {
	private List<ChatMemberResponse> list = Collections.emptyList();

	public List<ChatMemberResponse> getPendingList() {
		return list;
	}
}
