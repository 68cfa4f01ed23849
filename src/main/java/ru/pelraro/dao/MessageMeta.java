/*
 * Holds one file-details row as public fields. The full constructor sets 25 of the 27 fields,
 * leaving sourceUri and sourceInfo null; those two must be assigned separately, as
 * MessageMetaDao.readEntity does. The no-argument constructor leaves the Strings and uploadId
 * null, the numbers at 0 and snapViewed false.
 */
package ru.pelraro.dao;

/**
 * File details of a media message, stored apart from its MessageData row.
 */
public class MessageMeta {
    public Long id;
    public int status;
    public String link;
    public String linkCode;
    public String fileId;
    public String localPath;
    public String previewPath;
    public String originalName;
    public String mimeType;
    /**
     * fileSize and snapTtl are long and the other numbers are int; all of these primitives map to
     * NOT NULL columns.
     */
    public long fileSize;
    public int width;
    public int height;
    public int duration;
    public int state;
    public int progress;
    public Long uploadId;
    public String previewUrl;
    public String thumbnailUrl;
    public String caption;
    public String linkPreview;
    public String snapId;
    public long snapTtl;
    /**
     * Stored as INTEGER 1 or 0.
     */
    public boolean snapViewed;
    public String origin;
    public String sourceId;
    public String sourceUri;
    public String sourceInfo;

    public MessageMeta() {}

    /**
     * Arguments are positional and follow column order up to sourceId; swapping two adjacent
     * Strings compiles without any warning.
     */
    public MessageMeta(Long id, int status, String link, String linkCode, String fileId, String localPath, String previewPath, String originalName,
                       String mimeType, long fileSize, int width, int height, int duration, int state, int progress, Long uploadId, String previewUrl,
                       String thumbnailUrl, String caption, String linkPreview, String snapId, long snapTtl, boolean snapViewed, String origin, String sourceId) {
        this.id = id;
        this.status = status;
        this.link = link;
        this.linkCode = linkCode;
        this.fileId = fileId;
        this.localPath = localPath;
        this.previewPath = previewPath;
        this.originalName = originalName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.state = state;
        this.progress = progress;
        this.uploadId = uploadId;
        this.previewUrl = previewUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.caption = caption;
        this.linkPreview = linkPreview;
        this.snapId = snapId;
        this.snapTtl = snapTtl;
        this.snapViewed = snapViewed;
        this.origin = origin;
        this.sourceId = sourceId;
    }
}
