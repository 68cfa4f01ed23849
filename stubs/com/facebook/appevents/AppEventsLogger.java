package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's app events (not available): logs nothing.
 */
public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
