/*
 * Exposes its chats as a public array with no default value.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetChatHomeResponse extends RobustoResponse {
	public GetChatInfoResponse[] chats;
}
