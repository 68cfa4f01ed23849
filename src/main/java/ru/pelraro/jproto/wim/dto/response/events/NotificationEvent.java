/*
 * Carries mailbox notifications as a list of Message entries. Gson binds their fields to dotted
 * keys such as mailbox.status.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationEvent extends Event {

    private List<Message> fields;

    public List<Message> getFields() {
        return fields;
    }

    /**
     * Each key holds a string, and a field stays null when its key is missing. Only newMessage and
     * status have getters.
     */
    public static class Message {
        @SerializedName("mailbox.status")
        private String status;

        @SerializedName("mailbox.messageDeleted")
        private String messageDeleted;

        @SerializedName("mailbox.messageReaded")
        private String messageReaded;

        @SerializedName("mailbox.newMessage")
        private String newMessage;

        public String getNewMessage() {
            return newMessage;
        }

        public String getStatus() {
            return status;
        }
    }
}
