/*
 * Reuses BlockChatMembersRequest's chat id and member list and changes only the method name to
 * "unblockChatMembers".
 */
package ru.pelraro.jproto.wim.dto.request;

public class UnblockChatMembersRequest extends BlockChatMembersRequest {
    public UnblockChatMembersRequest(String token, String devId, long requestId, String chatId, String[] sns) {
        super(token, devId, requestId, chatId, sns);
    }

    @Override
    public String getMethodName() {
        return "unblockChatMembers";
    }
}
