/*
 * Turns a server path into a download link through a format pattern chosen by Style.
 */
package ru.pelraro.instantmessanger.sharing;

import java.util.Locale;

/**
 * Builds the public link of an uploaded file from its path on the file server.
 */
public final class FileUrls {
    public enum Style {
        IcqFileMailRuStyleSsl("https://files.messenger.example/get/%s");

        private final String pattern;

        Style(String pattern) {
            this.pattern = pattern;
        }

        public String buildUrl(String path) {
            // Locale.US keeps the formatting independent of the device locale. The path replaces
            // %s, so buildUrl("") yields the bare prefix that LinkUtils uses.
            return String.format(Locale.US, pattern, path);
        }
    }
}
