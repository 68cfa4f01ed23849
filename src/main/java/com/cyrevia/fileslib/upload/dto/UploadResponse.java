/*
 * Holds the parsed upload reply. The Data fields are read through static getters that accept null
 * data, so a reply without data gives null strings and zero numbers rather than a
 * NullPointerException.
 */
package com.cyrevia.fileslib.upload.dto;

/**
 * The file server's answer to an upload: status 200 and the data of the stored file.
 */
public class UploadResponse {
    public int status;
    public Data data;

    /**
     * Read through the static getters, which take a missing data as empty.
     */
    public static class Data {
        /**
         * These fields are package-private, so code outside this package reads them only through
         * the getters below.
         */
        String fileid;
        String link;
        String mime;
        long filesize;
        long snapId;

        /** A file message's text is its link. */
        public static String getContent(Data data) {
            // Null data gives null content, exactly as getLink does.
            return getLink(data);
        }

        public static String getLink(Data data) {
            return data == null ? null : data.link;
        }

        public static String getFileId(Data data) {
            return data == null ? null : data.fileid;
        }

        public static String getMimeType(Data data) {
            return data == null ? null : data.mime;
        }

        public static long getFileSize(Data data) {
            return data == null ? 0L : data.filesize;
        }

        public static long getSnapId(Data data) {
            return data == null ? 0L : data.snapId;
        }
    }
}
