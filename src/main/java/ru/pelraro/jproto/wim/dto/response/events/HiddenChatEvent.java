/*
 * Reports a chat by contact id, stored in the aimId field, together with a last message id; both
 * getters return the parsed values.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class HiddenChatEvent extends Event {
    private String aimId;
    private long lastMsgId;

    public String getContactId() {
        return aimId;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }
}
