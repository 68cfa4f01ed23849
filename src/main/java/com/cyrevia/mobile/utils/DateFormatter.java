/*
 * Wraps one DateFormat and serializes calls to it.
 */
package com.cyrevia.mobile.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats times in milliseconds with one DateFormat; safe to share between threads.
 */
public class DateFormatter {
    private final DateFormat format;

    public DateFormatter(DateFormat format) {
        this.format = format;
    }

    public String format(long millis) {
        // DateFormat keeps mutable state while formatting, so the lock on the shared instance
        // keeps concurrent calls from corrupting each other's output.
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }
}
