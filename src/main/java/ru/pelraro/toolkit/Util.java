/*
 * Static helpers for URL parameter encoding, null-tolerant checks, locale strings and reading a
 * Reader to its end.
 */
package ru.pelraro.toolkit;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Small text helpers shared by the protocol layer and the app.
 */
public final class Util {
    /**
     * Locale for case conversions that must not depend on the user's language.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    private Util() {
    }

    /**
     * Percent-encodes a parameter value (RFC 3986: space as %20, '*' encoded, '~' kept); null
     * becomes "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as '+', leaves '*' and encodes '~', and the replaces
            // correct those. A literal '+' is already %2B, so it is not touched. Example: "a b*~"
            // becomes "a+b*%7E", then "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The locale as language_COUNTRY, e.g. "en_US".
     */
    public static String getLocaleString() {
        return getLocale().toString();
    }

    /**
     * The locale as a language tag, e.g. "en-US".
     */
    public static String getLocaleTag() {
        return getLocale().toLanguageTag();
    }

    public static String getLanguage() {
        // Language code only, e.g. "en" for en_US. StoreApi puts it into every store URL.
        return getLocale().getLanguage();
    }

    public static String readToString(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        // Reads in 4096-char chunks until the end of the stream. The reader is left open for the
        // caller to close.
        while ((count = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, count);
        }
        return sb.toString();
    }
}
