/*
 * Plain holder for one media upload's state: local path, remote and thumbnail URLs, dimensions,
 * duration, orientation, size and status flags. It does nothing beyond storing what its
 * constructor or callers assign.
 */
package ru.pelraro.dao;

public class MediaUploadInfo {
    public String  path;
    public Long    id;
    public boolean hasPreview;
    public String  url;
    public boolean isLocal;
    public String  thumbUrl;
    public int     width;
    public int     height;
    public int     duration;
    public String  language;
    public boolean isPublic;
    public boolean isComplete;
    public int     orientation;
    public long fileSize;
    /**
     * Package-private, so outside ru.pelraro.dao it can only be set through the constructor.
     */
    long startTime;

    public MediaUploadInfo() {}

    /**
     * Parameters follow a different order from the field declarations, starting with id, startTime
     * and fileSize. Since adjacent ints and booleans share a type, a swapped argument still
     * compiles, so callers must match this order.
     */
    public MediaUploadInfo(Long id, long startTime, long fileSize, boolean hasPreview, boolean isPublic, int width, int height, int orientation, String url, String thumbUrl, boolean isLocal, int duration, String language, boolean isComplete, String path) {
        this.id = id;
        this.startTime = startTime;
        this.fileSize = fileSize;
        this.hasPreview = hasPreview;
        this.isPublic = isPublic;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.isLocal = isLocal;
        this.duration = duration;
        this.language = language;
        this.isComplete = isComplete;
        this.path = path;
    }
}
