/*
 * A link plus an optional preview response; a non-null response is what marks the info as loaded,
 * and getContentType checks for a missing response and a missing doc.
 */
package ru.pelraro.instantmessanger.sharing.urlsnip;

/**
 * A link message's content, stored as JSON: the link and, once loaded, its info.
 */
public class UrlSnipMessageData {
    public final String url;
    public UrlSnipResponse response;

    public UrlSnipMessageData(String url) {
        this.url = url;
    }

    public boolean isInfoLoaded() {
        return response != null;
    }

    /**
     * "image", "gif" and the like; null until the info is loaded.
     */
    public String getContentType() {
        return response == null || response.doc == null ? null : response.doc.contentType;
    }
}
