/*
 * Logs under one tag and fills "{}" placeholders from left to right with the arguments before the
 * message reaches android.util.Log. Several entry points share a level: verbose and trace log at
 * verbose, and debug, log, logWithArgs and logFormat log at debug. The error and logException
 * variants pass the Throwable through so that Log prints its stack trace.
 */
package ru.pelraro.util;

import android.content.Intent;
import android.util.Log;

import com.cyrevia.mobile.client.logging.LogCategory;

/**
 * Application log over android.util.Log; messages take "{}" placeholders filled by the arguments.
 */
public final class Logger {
    private static final String TAG = "App";

    private Logger() {
    }

    static String format(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        // Each argument fills the next placeholder. Extra arguments are dropped and extra
        // placeholders stay literal: format("a={} b={}", 1) gives "a=1 b={}", and format("x={}",
        // 1, 2) gives "x=1".
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0)
                break;
            // Copies the text between the previous placeholder and this one, then the argument; a
            // null argument prints as "null".
            sb.append(message, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }

    public static void verbose(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void trace(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logWithArgs(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logFormat(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void error(Throwable e, String message) {
        Log.e(TAG, message, e);
    }

    public static void error(LogCategory category, Throwable e, String message) {
        Log.e(TAG, category + ": " + message, e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logException(Throwable e, String message) {
        Log.w(TAG, message, e);
    }

    public static void logIntent(String where, Intent intent) {
        // A null intent prints as "null" and has no extras to show.
        Log.d(TAG, where + ": " + intent + (intent == null ? "" : " " + AndroidUtils.bundleToString(intent.getExtras())));
    }
}
