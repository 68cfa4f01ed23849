/*
 * Static tests on links and link codes, used to pick a message type.
 */
package ru.pelraro.instantmessanger.sharing;

import android.text.TextUtils;

import ru.pelraro.instantmessanger.MessageType;

/**
 * Tells file-server links from other links; a link code's first letter names what it holds
 * (S a snap, P a voice message).
 */
public final class LinkUtils {
    /**
     * Building with an empty path leaves the fixed part of the pattern, the prefix that every
     * file-server link starts with.
     */
    private static final String FILE_LINK_PREFIX = FileUrls.Style.IcqFileMailRuStyleSsl.buildUrl("");

    /**
     * A web link that does not point at the file server.
     */
    public static boolean isExternalLink(String link) {
        // Must be an http(s) link that does not begin with the file-server prefix.
        return isValidLink(link) && !link.startsWith(FILE_LINK_PREFIX);
    }

    public static boolean isValidLink(String link) {
        return !TextUtils.isEmpty(link) && (link.startsWith("http://") || link.startsWith("https://"));
    }

    public static boolean isSnapLink(String linkCode) {
        return linkCode.startsWith("S");
    }

    public static MessageType getMessageType(String linkCode) {
        // A code starting with "P" is tested first, then one starting with "S"; anything else,
        // including an empty code, is a binary file.
        return linkCode.startsWith("P") ? MessageType.PTT_AUDIO : isSnapLink(linkCode) ? MessageType.SNAP_STUB : MessageType.BINARY_FILE;
    }
}
