/*
 * Video snap that adds nothing to SnapMessage; each constructor hands either a MessageData record
 * or the parts of a new message straight to the superclass.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A snap holding a video.
 */
public class SnapVideoMessage extends SnapMessage {
    public SnapVideoMessage(MessageData data, IMContact contact) {
        super(data, contact);
    }

    public SnapVideoMessage(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        super(contact, type, incoming, content, time, historyId);
    }
}
