/*
 * Plain holder with no accessors for a file's id, URLs, size, MIME type, name and md5 string.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class ImFileData {
    private String id;
    private String url;
    private String thumbUrl;
    private int size;
    private String mimeType;
    private String name;
    private String md5;
}
