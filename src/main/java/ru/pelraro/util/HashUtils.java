/*
 * Turns a string into a fixed-length lowercase hex MD5 digest.
 */
package ru.pelraro.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for names.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /** The MD5 of the text's UTF-8 bytes in hex. */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this rethrow covers a case that cannot
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
