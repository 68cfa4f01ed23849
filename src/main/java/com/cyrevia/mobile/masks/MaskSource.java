/*
 * Plain data read from the masks list; getEtag never returns null, since a missing etag reads as
 * empty text, while the archive path and crc32 may be null.
 */
package com.cyrevia.mobile.masks;

/**
 * A downloadable archive from the masks list: its path under the list's base url, its etag and
 * its CRC32 in hex.
 */
public class MaskSource {
    String archive;
    String etag;
    String crc32;

    public String getArchivePath() {
        return archive;
    }

    public String getEtag() {
        return etag == null ? "" : etag;
    }

    public String getCrc32() {
        return crc32;
    }
}
