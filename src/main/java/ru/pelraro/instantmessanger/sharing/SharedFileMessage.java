/*
 * Builds an outgoing message that points at a file on the file server: create calls the private
 * constructor, and the setters then copy details such as preview URL, key, snap id, size, file id
 * and duration into the inherited meta record. isFileLink lets callers check text before building
 * a message from it.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * An outgoing link to a file already on the file server; the share fills in its details.
 */
public class SharedFileMessage extends MediaMessage {
    private SharedFileMessage(IMContact contact, String link, long time) {
        // Incoming is false and the history id is 0; the link serves both as message content and
        // as meta.link.
        super(contact, MessageType.BINARY_FILE, false, link, time, 0);
        meta.link = link;
    }

    public static boolean isFileLink(String text) {
        return LinkUtils.isValidLink(text) && !LinkUtils.isExternalLink(text);
    }

    public static SharedFileMessage create(IMContact contact, String link, long time) {
        return new SharedFileMessage(contact, link, time);
    }

    public void setFileUrl(String fileUrl) {
        meta.previewUrl = fileUrl;
    }

    public void setFileKey(String fileKey) {
        meta.linkCode = fileKey;
    }

    public void setSnapId(long snapId) {
        meta.snapId = String.valueOf(snapId);
    }

    public void setSize(long size) {
        setFileSize(size);
    }

    public void setFileId(long fileId) {
        setFileId(String.valueOf(fileId));
    }

    public void setDuration(long durationMs) {
        // The long duration is narrowed to the int field by a plain cast.
        meta.duration = (int) durationMs;
    }
}
