package ru.pelraro.jproto.wim.dto;

/**
 * A message of a conversation's history; msgId is its id in that history.
 */
public class RobustoMessage {
    private long msgId;
    private long time;
    private String text;
    private boolean outgoing;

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
}
