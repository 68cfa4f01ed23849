/*
 * Sends exception logging and reporting to android.util.Log under one tag; every report variant
 * ends in report, which logs at error level. handleDebugCommand reads a chat line and, only in
 * debug mode, switches a named DebugFlag through App.getDebugFlags().
 */
package ru.pelraro.util;

import android.util.Log;

import com.cyrevia.mobile.client.debug.DebugFlag;

import ru.pelraro.debug.DebugFlags;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.sharing.SharingContext;

/**
 * Logs and reports unexpected errors; in debug mode handles "/debug FLAG on|off" typed in a chat.
 */
public final class DebugUtils {
    private static final String TAG = "Debug";

    private DebugUtils() {
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void report(Throwable e) {
        Log.e(TAG, "reported", e);
    }

    public static void reportException(Throwable e) {
        report(e);
    }

    public static void reportError(Throwable e) {
        report(e);
    }

    public static void reportError() {
        // A fresh Throwable gives the log a stack trace pointing at the caller.
        report(new Throwable("error reported"));
    }

    public static void reportMessage(String message) {
        report(new Throwable(message));
    }

    public static boolean handleDebugCommand(IMContact contact, String text, SharingContext sharingContext) {
        // The text is split on runs of whitespace. The line must have exactly three words, and
        // "/debug" must match case-sensitively.
        String[] words = text.trim().split("\\s+");
        if (!DebugFlags.isDebugMode() || words.length != 3 || !"/debug".equals(words[0]))
            return false;
        for (DebugFlag flag : DebugFlag.values()) {
            if (flag.name().equalsIgnoreCase(words[1])) {
                // The flag name matches in any case. Exactly "on" enables the flag; any other
                // third word disables it. For a flag named X, "/debug x on" enables it and "/debug
                // X foo" disables it.
                App.getDebugFlags().setEnabled(flag, "on".equals(words[2]));
                return true;
            }
        }
        // An unknown flag name returns false, the same as a line that is not a command.
        return false;
    }
}
