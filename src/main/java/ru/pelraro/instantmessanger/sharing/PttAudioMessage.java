/*
 * A voice message type built either from stored data or from parts; all its behaviour comes from
 * MediaMessage.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A recorded voice message.
 */
public class PttAudioMessage extends MediaMessage {
    public PttAudioMessage(MessageData data, IMContact contact) {
        super(data, contact);
    }

    private PttAudioMessage(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        super(contact, type, incoming, content, time, historyId);
    }

    /**
     * A static factory over the private constructor. The type is passed through as given, not
     * forced to PTT_AUDIO.
     */
    public static PttAudioMessage createFromParts(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        return new PttAudioMessage(contact, type, incoming, content, time, historyId);
    }
}
