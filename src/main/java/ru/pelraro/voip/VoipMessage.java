/*
 * Represents one call as a chat-history message of the VOIP message type. The kind of call lives
 * in the history flags: updateFlagsForHistory ORs in the Type bits, and parseFlags reads them back
 * through the 0x680 mask. Duration and the video flag travel as a small JSON content string.
 * getContent writes the duration in whole seconds and store saves that string, while
 * restoreFromContent reads it back in milliseconds. New records go through createVoipMessage,
 * which also hands them to the message controller; stored records come back through the
 * MessageData constructor or loadFromHistory.
 */
package ru.pelraro.voip;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.DebugUtils;

public class VoipMessage extends IMMessage {
    private static final String PARAM_DURATION = "duration";

    private static final String PARAM_VIDEOCALL = "videocall";
    private static final String PARAM_DIRECTION = "direction";

    @SuppressWarnings({"UnusedDeclaration"})
    public enum Type {
        // The flag values are 0, 0x80, 0x280, 0x480 and 0x680; each lies inside the 0x680 mask
        // used by parseFlags.
        STARTED(0, R.drawable.ic_call_in, R.drawable.ic_call_in_white, R.string.call_started_incoming, 2131230967) {
            @Override
            public boolean hasDuration() {
                return true;
            }
        },
        ENDED(128, R.drawable.ic_call_out, R.string.call_ended) {
            @Override
            public boolean hasDuration() {
                return true;
            }
        },
        DECLINED(640, R.drawable.ic_call_in, R.drawable.ic_call_in_white, R.string.call_started_incoming, 2131230967),
        MISSED(1152, R.drawable.ic_call_in_missed, R.drawable.ic_call_in_missed_white, R.string.call_missed, 2131230967),
        BUSY(1664, R.drawable.ic_call_in, R.drawable.ic_call_in, R.string.call_started_incoming, 2131230967);

        // History bit pattern for this type; fromFlags matches on exact equality.
        private final int flags;
        private final int icon;
        private final int selectedIcon;
        private final int incomingLabel;
        private final int outgoingLabel;

        // Uses one icon for both selection states and one label for both directions.
        Type(final int flags, final int icon, final int label) {
            this(flags, icon, icon, label, label);
        }

        Type(final int flags, final int icon, final int selectedIcon, final int incomingLabel, final int outgoingLabel) {
            this.flags = flags;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.incomingLabel = incomingLabel;
            this.outgoingLabel = outgoingLabel;
        }

        public boolean hasDuration() {
            return false;
        }

        public int getHistoryFlags() {
            return flags;
        }

        // Only selected chooses between the two icons.
        public int getIcon(final boolean incoming, final boolean selected) {
            return selected ? selectedIcon : icon;
        }

        public int getLabel(final boolean incoming) {
            return incoming ? incomingLabel : outgoingLabel;
        }

        // Linear scan for an exact match. An unknown value is logged as an exception rather than
        // thrown, and the method falls back to STARTED; a masked value of 0x200, for example,
        // matches no constant and yields STARTED.
        public static Type fromFlags(final int flags) {
            for (Type type : values())
                if (type.getHistoryFlags() == flags)
                    return type;

            DebugUtils.logException(new IllegalArgumentException());

            return Type.STARTED;
        }
    }

    /**
     * The incoming argument is passed straight to the superclass, and createVoipMessage forwards
     * its own incoming argument into it; ctime goes in as clientMid.
     */
    private VoipMessage(final Type type, final IMContact contact, final boolean incoming, final long clientMid, final long duration, final boolean isVideo) {
        super(contact, MessageType.VOIP, incoming, null, clientMid);
        this.duration = duration;
        this.isVideo = isVideo;
        // Set directly here, so restoreFromContent's direction-based fallback never runs for
        // messages made by createVoipMessage.
        this.type = type;
    }

    /**
     * The superclass reads the stored data first; the content then restores duration and video,
     * and sets the type only if it is still null.
     */
    public VoipMessage(final MessageData data, final IMContact sender) {
        super(data, sender);
        restoreFromContent(data.content);
    }

    public static VoipMessage createVoipMessage(final Type type, final IMContact contact, final boolean incoming,
                                                final long ctime, final long duration, final boolean isVideo) {
        VoipMessage message = new VoipMessage(type, contact, incoming, ctime, duration, isVideo);
        // Each call record created this way is handed to the message controller before the caller
        // gets it.
        AppComponents.messageController.handleMessage(message);
        return message;
    }

    @Override
    public void loadFromHistory(final MessageData data, final IMContact contact) {
        super.loadFromHistory(data, contact);
        restoreFromContent(data.content);
    }

    private void restoreFromContent(final String content) {
        try {
            final JSONObject json = new JSONObject(content);

            // Stays null when the key is missing, which leads to ENDED below.
            String direction = null;
            try {
                direction = json.getString(PARAM_DIRECTION);
            } catch (JSONException ex) {
                // direction is optional
            }

            // Only fills in a type nothing else has set, so a type already taken from the flags is
            // kept. "INCOMING" or "OUTGOING" gives STARTED; any other value or none gives ENDED.
            if (type == null) {
                if (!"INCOMING".equals(direction) && !"OUTGOING".equals(direction)) {
                    type = Type.ENDED;
                } else {
                    type = Type.STARTED;
                }
            }
            // The duration is stored in seconds, and a missing key means 0. For example, 123
            // becomes 123000 ms in the field.
            final long duration = json.optLong(PARAM_DURATION, 0);
            this.duration = TimeUnit.SECONDS.toMillis(duration);
            isVideo = json.optBoolean(PARAM_VIDEOCALL, false);
        } catch (Throwable t) {
            throw new IllegalArgumentException("Failed to restore VoipMessage from text: " + content, t);
        }
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void parseFlags(final int flags) {
        super.parseFlags(flags);
        // Keeps only the type bits before lookup. For example, flags 0x681 masked to 0x680 give
        // BUSY.
        type = Type.fromFlags(flags & 0x680);
    }

    @Override
    protected int updateFlagsForHistory() {
        // The inverse of parseFlags: the superclass flags are kept and the type's bits are ORed
        // in.
        return super.updateFlagsForHistory() | type.getHistoryFlags();
    }

    /*
    * {
    *   "duration": 123,
    *   "videocall": true
    * }
    */
    @Override
    public String getContent() {
        try {
            final JSONObject json = new JSONObject();
            // The conversion to seconds truncates: 123456 ms is written as 123, so the field reads
            // 123000 after a round trip.
            json.put(PARAM_DURATION, TimeUnit.MILLISECONDS.toSeconds(duration));
            json.put(PARAM_VIDEOCALL, isVideo);
            return json.toString();
        } catch (JSONException e) {
            // On failure, an empty string is stored as the content.
            return "";
        }
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Takes milliseconds, the unit that getDuration returns and that getContent converts from.
     */
    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void setIsVideo(final boolean isVideo) {
        this.isVideo = isVideo;
    }

    public void setIsEndedCall(final boolean isEndedCall) {
        this.isEndedCall = isEndedCall;
    }

    public boolean isEndedCall() {
        return isEndedCall;
    }

    /**
     * Only incoming calls of type MISSED count; an outgoing MISSED record does not.
     */
    public boolean isMissedCall() {
        return type == Type.MISSED && isIncoming();
    }
    private Type type;
    private long duration;
    private boolean isVideo;
    /**
     * Transient and not written to the JSON, so it returns to its default of true in every newly
     * built instance.
     */
    private transient boolean isEndedCall = true;

    @Override
    public void store(final MessageData messageData) {
        super.store(messageData);
        // Overwrites the content after the superclass stores, so the saved content is the JSON
        // from getContent.
        messageData.content = getContent();
    }

    @Override
    public String toString() {
        return super.toString() + " type: " + type;
    }
}
