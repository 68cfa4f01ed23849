package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for the HockeyApp SDK (not available): registers nothing.
 */
public final class CrashManager {
    private CrashManager() {
    }

    public static void register(Context context) {
    }
}
