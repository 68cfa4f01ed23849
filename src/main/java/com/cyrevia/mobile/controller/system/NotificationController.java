/*
 * Lazily creates the single NotificationController on first getInstance; synchronization makes
 * concurrent first callers share one instance, and the context goes unused.
 */
package com.cyrevia.mobile.controller.system;

import android.content.Context;

/**
 * The app's notifications; one per process.
 */
public class NotificationController {
    private static NotificationController instance;

    public static synchronized NotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }
}
