package ru.pelraro.instantmessanger.sharing;

import android.text.TextUtils;

/**
 * Tells file-server links from other links.
 */
public final class LinkUtils {
    private static final String FILE_LINK_PREFIX = FileUrls.Style.IcqFileMailRuStyleSsl.buildUrl("");

    /**
     * A web link that does not point at the file server.
     */
    public static boolean isExternalLink(String link) {
        return isValidLink(link) && !link.startsWith(FILE_LINK_PREFIX);
    }

    public static boolean isValidLink(String link) {
        return !TextUtils.isEmpty(link) && (link.startsWith("http://") || link.startsWith("https://"));
    }
}
