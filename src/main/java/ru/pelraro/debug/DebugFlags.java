/*
 * Stores named debug switches in the private debug_flags preferences, keyed by the DebugFlag
 * constant's name.
 */
package ru.pelraro.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.cyrevia.mobile.client.debug.DebugFlag;

/**
 * Debug switches stored in their own preferences; debug mode is on in debuggable builds.
 */
public final class DebugFlags {
    /**
     * Static, so every caller of isDebugMode sees the value written by the most recently
     * constructed instance. It is false until one is constructed.
     */
    private static boolean debugMode;
    private final SharedPreferences prefs;

    public DebugFlags(Context context) {
        debugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        prefs = context.getSharedPreferences("debug_flags", Context.MODE_PRIVATE);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEnabled(DebugFlag flag) {
        // Outside debug mode every flag reads false, even one stored as true. setEnabled still
        // writes the value.
        return debugMode && prefs.getBoolean(flag.name(), false);
    }

    public void setEnabled(DebugFlag flag, boolean enabled) {
        prefs.edit().putBoolean(flag.name(), enabled).apply();
    }
}
