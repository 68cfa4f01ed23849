/*
 * Typing notification for a contact: an aimId, a status string and chat attributes read from the
 * MChat_Attrs JSON key into a ChatEventData.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

public class TypingEvent extends Event {
    private String aimId;
    private String typingStatus;
    @SerializedName("MChat_Attrs") private ChatEventData attributes;

    public String getAimId() {
        return aimId;
    }

    public ChatEventData getAttributes() {
        return attributes;
    }

    public String getTypingStatus() {
        return typingStatus;
    }
}
