/*
 * A base for file-bearing messages whose defaults report no file, size, preview or upload, so a
 * plain message needs no special checks. Only status is real state here.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A message that may carry a file or a preview; plain messages have neither, subclasses override.
 */
public class BaseMessage extends IMMessage {
    /**
     * Neither constructor sets it, so it starts at 0.
     */
    private int status;

    public BaseMessage(MessageData data, IMContact contact) {
        super(data, contact);
    }

    protected BaseMessage(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        super(contact, type, incoming, content, time, historyId);
    }

    public String getFileId() {
        return null;
    }

    /**
     * Ignores the value here, so getFileId stays null unless a subclass overrides both methods.
     */
    public void setFileId(String fileId) {
    }

    public long getFileSize() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public String getMimeType() {
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean hasMetaInfo() {
        return false;
    }

    public boolean needToUpload() {
        return false;
    }

    public boolean hasPlayableContent() {
        return false;
    }

    public boolean hasThumbnail() {
        return false;
    }

    /**
     * Defaults to true, so plain messages can be quoted and count as fully loaded.
     */
    public boolean canBeQuoted() {
        return true;
    }

    public boolean isInfoLoaded() {
        return true;
    }
}
