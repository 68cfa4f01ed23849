/*
 * A history message that has getters but no setters, so only deserialization fills its private
 * fields. getHistoryId returns msgId. The nested Chat object is present only for group messages,
 * and getChatSender returns null when it is absent.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * A message of a conversation's history; msgId is its id in that history. A group chat's message
 * names its sender in chat.
 */
public class RobustoMessage {
    private long msgId;
    private long time;
    private String text;
    private boolean outgoing;
    private String reqId;
    private Chat chat;

    /** The group chat part of a message. */
    public static class Chat {
        private String sender;
    }

    public long getHistoryId() {
        return msgId;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    /** The request id the sender gave the message, or null. */
    public String getReqId() {
        return reqId;
    }

    /** The member who wrote a group chat's message, else null. */
    public String getChatSender() {
        return chat == null ? null : chat.sender;
    }
}
