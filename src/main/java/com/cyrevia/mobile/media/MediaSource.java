/*
 * Immutable description of a local file to send, built through its Builder or from a stored
 * MediaUploadInfo. The upload record's fields are reused under other names: thumbUrl holds the
 * path, url the source uri, path the source info, and isLocal the temporary flag. toUploadInfo
 * passes these four values to a new record with a null id and the current time, with zero, false
 * or null everywhere else.
 */
package com.cyrevia.mobile.media;

import ru.pelraro.dao.MediaUploadInfo;

/**
 * A local media file to send and where it came from; stored as a MediaUploadInfo, whose thumbUrl
 * holds the local path.
 */
public class MediaSource {
    public final String path;
    public final String sourceUri;
    public final String sourceInfo;
    /** The file was made for sending (camera, voice) rather than shared from elsewhere. */
    public final boolean temporary;

    MediaSource(Builder builder) {
        this.path = builder.path;
        this.sourceUri = builder.sourceUri;
        this.sourceInfo = builder.sourceInfo;
        this.temporary = builder.temporary;
    }

    public static MediaSource fromUploadInfo(MediaUploadInfo info) {
        Builder builder = new Builder();
        builder.path = info.thumbUrl;
        builder.sourceUri = info.url;
        builder.sourceInfo = info.path;
        builder.temporary = info.isLocal;
        return builder.build();
    }

    /** A new upload record, not yet stored. */
    public MediaUploadInfo toUploadInfo() {
        return new MediaUploadInfo(null, System.currentTimeMillis(), 0, false, false, 0, 0, 0, sourceUri, path, temporary, 0, null, false, sourceInfo);
    }

    /**
     * Builder fields are public and unchecked, so a built source can carry null path or uri
     * values.
     */
    public static class Builder {
        public String path;
        public String sourceUri;
        public String sourceInfo;
        public boolean temporary;

        public MediaSource build() {
            return new MediaSource(this);
        }
    }
}
