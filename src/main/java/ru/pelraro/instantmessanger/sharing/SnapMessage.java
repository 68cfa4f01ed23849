/*
 * Common parent of the photo and video snaps; both constructors only forward to MediaMessage, one
 * from MessageData and one from contact, type, direction, content, time and history id.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A snap: a media message that its viewer may open for a limited time.
 */
public class SnapMessage extends MediaMessage {
    public SnapMessage(MessageData data, IMContact contact) {
        super(data, contact);
    }

    public SnapMessage(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        super(contact, type, incoming, content, time, historyId);
    }
}
