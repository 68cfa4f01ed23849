/*
 * Member-edit request for mchat/AddChat that passes the chat, the ids to add and the request id to
 * the shared base, and also carries a chat name.
 */
package ru.pelraro.jproto.wim.dto.request;

public class InviteChatMembersRequest extends EditChatMembersBase {

  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private final String chat_name;

  public InviteChatMembersRequest(final String sn, final String chat_name, final Iterable<String> toAdd, final String reqId) {
    super("mchat/AddChat", sn, toAdd, reqId);
    this.chat_name = chat_name;
  }
}
