/*
 * Snapshot of one dialog's history: a contact id, message id bounds, an unread count, messages,
 * persons, read and delivery marks for both sides, a patch version and group-chat versions. The
 * marks sit in nested LastMsgsStatus objects that may be absent. Their getters return 0 in that
 * case. The two lists start out empty.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.response.Person;

public class HistoryDialogState extends Event {
    private String sn;
    private long lastMsgId;
    private long olderMsgId;
    private int unreadCnt;
    private List<RobustoMessage> messages = Collections.emptyList();
    private List<Person> persons = Collections.emptyList();
    /**
     * Own side's marks; only lastRead is exposed, through getYoursLastRead.
     */
    private LastMsgsStatus yours;
    /**
     * Other side's marks, exposed as both lastDelivered and lastRead.
     */
    private LastMsgsStatus theirs;
    private String patchVersion;
    private MChatState mchatState;

    public String getContactId() {
        return sn;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public MChatState getMChatState() {
        return mchatState;
    }

    public List<RobustoMessage> getMessages() {
        return messages;
    }

    public long getOlderMsgId() {
        return olderMsgId;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public List<Person> getPersons() {
        return persons;
    }

    public long getTheirsLastDelivered() {
        // A missing theirs object reads as 0, the same as a zero value sent in the JSON.
        return theirs != null ? theirs.lastDelivered : 0;
    }

    public long getTheirsLastRead() {
        return theirs != null ? theirs.lastRead : 0;
    }

    public int getUnreadCount() {
        return unreadCnt;
    }

    public long getYoursLastRead() {
        // Returns 0 when yours is absent.
        return yours != null ? yours.lastRead : 0;
    }

    @Override
    public String toString() {
        return "HistoryDialogState: " +
                "sn=" + sn +
                "; lastMsgId=" + lastMsgId +
                "; olderMsgId=" + olderMsgId +
                "; yours=" + yours +
                "; theirs=" + theirs +
                "; patchVersion=" + patchVersion
                ;
    }

    /**
     * Version strings for a group chat's member list and for its info, as parsed.
     */
    public static class MChatState {
        private String membersVersion;
        private String infoVersion;

        public String getInfoVersion() {
            return infoVersion;
        }

        public String getMembersVersion() {
            return membersVersion;
        }

        @Override
        public String toString() {
            return "MChatState{" +
                    "membersVersion='" + membersVersion + '\'' +
                    ", infoVersion='" + infoVersion + '\'' +
                    '}';
        }
    }

    /**
     * Message id marks for one side of the dialog. The fields are public, so the outer getters
     * read them directly.
     */
    public static class LastMsgsStatus {
        public long lastDelivered;
        public long lastRead;

        @Override
        public String toString() {
            return "MsgsStatus: " +
                    "lastDelivered = " + lastDelivered +
                    ", lastRead = " + lastRead
            ;
        }
    }

}
