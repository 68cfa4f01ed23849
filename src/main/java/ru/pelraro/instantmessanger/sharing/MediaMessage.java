/*
 * Wraps a message whose payload is a shared file and keeps the file details in a MessageMeta
 * record: identifier, size, dimensions, links, MIME type and status. The record is linked to the
 * message row by its meta id. A message built from a history row loads that record, or falls back
 * to an empty one; a message built from raw parts starts with a fresh record. copy() inserts a
 * duplicate record and builds a new row for another contact. store() requires the record to be
 * inserted beforehand, because it writes the record's id back into the row.
 */
package ru.pelraro.instantmessanger.sharing;

import android.text.TextUtils;

import java.util.Locale;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MediaUploadInfo;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageMeta;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.NoMetaException;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.mime.MimeTypes;

public class MediaMessage extends BaseMessage {

    /**
     * Never null: both constructors assign either a loaded record or a new empty one, so the
     * getters below read its fields without checks.
     */
    public final MessageMeta meta;

    /**
     * Transient, so it is not part of serialized state; store() inserts it only while its id is
     * still null.
     */
    public transient MediaUploadInfo uploadInfo;

    public MediaMessage(final MessageData data, final IMContact contact) {
        super(data, contact);
        MessageMeta loadedMeta;
        // A row without a meta id skips the lookup; a lookup that finds nothing ends in the same
        // place, a blank record plus a log line.
        if (data.metaId == null) {
            loadedMeta = null;
        } else {
            loadedMeta = MessageStorage.getMessageMeta(data.metaId);
        }
        if (loadedMeta == null) {
            loadedMeta = new MessageMeta();
            Logger.log("loadFromHistory meta is null!");
        }
        this.meta = loadedMeta;
    }

    /**
     * A fresh record has a null id, so store() throws NoMetaException until that record has been
     * inserted and given an id.
     */
    protected MediaMessage(final IMContact contact, final MessageType type, final boolean incoming, final String content, final long time, final long historyId) {
        super(contact, type, incoming, content, time, historyId);
        this.meta = new MessageMeta();
    }

    /**
     * True when the content type's properties mark it as media; hasThumbnail() answers with the
     * same check.
     */
    public final boolean isPreviewable() {
        return getContentType().properties.isMedia();
    }

    @Override
    public final String getFileId() {
        return this.meta.fileId;
    }

    @Override
    public final String getTextContent() {
        return this.getContent();
    }

    @Override
    public final long getFileSize() {
        return this.meta.fileSize;
    }

    @Override
    public final int getWidth() {
        return this.meta.width;
    }

    @Override
    public final int getHeight() {
        return this.meta.height;
    }

    /**
     * Prefers the full link; when that is null or empty it falls back to the link code, which may
     * itself be null.
     */
    public final String getShareLink() {
        if (TextUtils.isEmpty(this.meta.link)) {
            return this.meta.linkCode;
        } else {
            return this.meta.link;
        }
    }

    @Override
    public final void setFileId(final String fileId) {
        this.meta.fileId = fileId;
    }

    public final void setFileSize(final long fileSize) {
        this.meta.fileSize = fileSize;
    }

    @Override
    public final void setStatus(final int status) {
        this.meta.status = status;
    }

    @Override
    public final int getStatus() {
        return this.meta.status;
    }

    public final void setMimeType(final String mimeType) {
        this.meta.mimeType = mimeType;
    }

    /**
     * A null link code gives null; otherwise the code is appended after /get/, e.g. code abc
     * yields an address ending in /get/abc.
     */
    public final String getDownloadUrl() {
        final String linkCode = this.meta.linkCode;
        if (linkCode == null) {
            return null;
        } else {
            return String.format(Locale.US, "https://files.icq.net/get/%s", linkCode);
        }
    }

    @Override
    public boolean hasMetaInfo() {
        return true;
    }

    @Override
    public boolean needToUpload() {
        // An upload is needed while the link code is null or empty, whatever the other fields
        // hold.
        return TextUtils.isEmpty(this.meta.linkCode);
    }

    @Override
    public boolean hasPlayableContent() {
        final String mimeType = this.meta.mimeType;
        // A null MIME type is never playable; otherwise video types as judged by MimeTypes and any
        // audio/ type qualify.
        return mimeType != null && (MimeTypes.isVideoMimeType(mimeType) || mimeType.startsWith("audio/"));
    }

    @Override
    public boolean canBeQuoted() {
        return false;
    }

    @Override
    public void store(final MessageData messageData) {
        super.store(messageData);
        final MediaUploadInfo uploadInfo = this.uploadInfo;
        // An upload record is inserted only while its id is null; one that already has an id is
        // left untouched.
        if (uploadInfo != null && uploadInfo.id == null) {
            DaoSessionProvider.Holder.get().mediaUploadInfoDao.insert(uploadInfo);
        }
        // super.store() has already run when this throws, so the row is partly filled if the meta
        // record was never inserted.
        if (this.meta.id == null) {
            throw new NoMetaException();
        } else {
            messageData.metaId = this.meta.id;
        }
    }

    @Override
    public void remove() {
        // Removing before the record was inserted is only logged, not thrown, and the removal
        // still proceeds.
        if (this.meta.id == null) {
            DebugUtils.logException(new IllegalArgumentException("Deleting before inserted " + this.meta.linkCode));
        }
        super.remove();
    }

    @Override
    public boolean isInfoLoaded() {
        // External links count as loaded once a link preview exists; any other file counts as
        // loaded once its size is non-zero, so a size of 0 means the info is still missing.
        if (LinkUtils.isExternalLink(this.getShareLink())) {
            if (this.meta.linkPreview == null) {
                return false;
            }
        } else if (this.meta.fileSize == 0L) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // -1 is printed when the meta record has no id yet.
        long id = -1;
        if (this.meta.id != null) {
            id = this.meta.id;
        }
        return String.format(Util.DEFAULT_LOCALE ,"id: %s; content: %s; meta id: %d; status: %s",
                this.getId(), this.getContent(), id, this.getDeliveryStatus().toString());
    }

    @Override
    public boolean isMedia() {
        return true;
    }

    @Override
    public boolean hasThumbnail() {
        return this.isPreviewable();
    }

    @Override
    public String getOriginalUrl() {
        return this.getDownloadUrl();
    }

    @Override
    public String getMimeType() {
        return meta.mimeType;
    }

    public static MediaMessage createFromParts(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        return new MediaMessage(contact, type, incoming, content, time, historyId);
    }

    /**
     * The constructor reloads the newly inserted meta by id through MessageStorage, and the result
     * is registered in the message cache before being returned.
     */
    public static MediaMessage copy(MediaMessage source, IMContact contact) {
        MessageData data = buildCopyData(source, contact);
        MediaMessage ret = new MediaMessage(data, contact);
        AppComponents.messageCache.put(ret);
        return ret;
    }

    /**
     * Inserts a copy of the source's meta record with a null id and the second field reset to 0,
     * and takes the new id from session.insert. If the source has no meta id, or its record is
     * missing (this is logged), the new row gets a null meta id, and the constructor then falls
     * back to a blank record.
     */
    protected static MessageData buildCopyData(MediaMessage source, IMContact contact) {
        DaoSession session = DaoSessionProvider.Holder.get();
        ICQProfile profile = contact.getProfile();
        MessageData sourceData = source.getData();
        Long meta = null;
        if (sourceData.metaId != null) {
            MessageMeta sourceMeta = session.messageMetaDao.load(sourceData.metaId);
            if (sourceMeta == null) {
                DebugUtils.logException(new IllegalArgumentException("No meta for id " + sourceData.metaId));
            } else {
                MessageMeta newMeta = new MessageMeta(null, 0, sourceMeta.link, sourceMeta.linkCode, sourceMeta.fileId,
                        sourceMeta.localPath, sourceMeta.previewPath, sourceMeta.originalName, sourceMeta.mimeType, sourceMeta.fileSize,
                        sourceMeta.width, sourceMeta.height, sourceMeta.duration, sourceMeta.state,
                        sourceMeta.progress, sourceMeta.uploadId, sourceMeta.previewUrl, sourceMeta.thumbnailUrl,
                        sourceMeta.caption, sourceMeta.linkPreview, sourceMeta.snapId, sourceMeta.snapTtl,
                        sourceMeta.snapViewed, sourceMeta.origin, sourceMeta.sourceId);
                meta = session.insert(newMeta);
            }
        }
        // The new row has a null id, the target contact's profile and contact ids, the source's
        // type and content, a fresh message cookie and the current timestamp; the other fields
        // take fixed values.
        return new MessageData(null, profile.profileData.profileId, contact.getContactId(),
                sourceData.type, sourceData.content, String.valueOf(App.getInstance().getMessageCookie()),
                null, PopupRequests.getTimestamp(), null, 0, 0, 18, meta, null, null, 0);
    }
}
