/*
 * Describes one snap: media URL, content type, timing values, id, link code, view count and an
 * optional original. Getters for the original return null or 0 when none was parsed. hasOriginal
 * tells the two cases apart.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class Snap {
    private String url;
    private long timestamp;
    private long ttl;
    private long duration;
    private String contentType;
    private long snapId;
    private String linkCode;
    private int views;
    private Original original;

    /**
     * Id and creator of the source snap. The class is private, so these are reachable only through
     * the outer getters.
     */
    private static class Original {
        long snapId;
        String creator;

        @Override
        public String toString() {
            return "{ creator:" + creator +
                    " snapId:" + snapId +
                    "}";
        }
    }

    public String getContentType() {
        return contentType;
    }

    public long getDuration() {
        return duration;
    }

    public String getLinkCode() {
        return linkCode;
    }

    public String getOriginCreatorUin() {
        // Null when no original was parsed.
        return original == null ? null : original.creator;
    }

    public long getOriginalSnapId() {
        // Returns 0 when no original was parsed, which looks the same as an original whose snapId
        // is 0; hasOriginal separates the two.
        return original == null ? 0 : original.snapId;
    }

    public long getSnapId() {
        return snapId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTtl() {
        return ttl;
    }

    public String getUrl() {
        return url;
    }

    public int getViews() {
        return views;
    }

    public boolean hasOriginal() {
        return original != null;
    }

    @Override
    public String toString() {
        // Prints original through Original.toString, or "null" when it is absent.
        return "{" +
                "snapId: " + snapId +
                " url: " + url +
                " linkCode: " + linkCode +
                " contentType: " + contentType +
                " duration: " + duration +
                " timestamp: " + timestamp +
                " ttl: " + ttl +
                " views: " + views +
                " original:" + original +
                "}";
    }
}
