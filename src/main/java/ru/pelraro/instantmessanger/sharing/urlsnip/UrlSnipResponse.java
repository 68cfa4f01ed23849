package ru.pelraro.instantmessanger.sharing.urlsnip;

/**
 * What the link info service tells about a link.
 */
public class UrlSnipResponse {
    public Doc doc;

    public static class Doc {
        public String title;
        public String contentType;
    }
}
