/*
 * Builds image URLs from content paths.
 */
package com.cyrevia.mobile.utils;

/**
 * URLs of images named by a path on the content host; an absolute URL stays as it is.
 */
public final class ImageUrls {
    private static final String CONTENT_HOST = "https://c.cyrevia.com/";

    private ImageUrls() {
    }

    public static String getUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is dropped to avoid a double slash: "/a/b.png" and "a/b.png" both give
        // CONTENT_HOST followed by a/b.png.
        return CONTENT_HOST + (path.startsWith("/") ? path.substring(1) : path);
    }
}
