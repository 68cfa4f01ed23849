/*
 * Keeps one lazily made controller per process behind a synchronized getter; the context is not
 * used and the class holds no state.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/**
 * Presence of the profile and its contacts; one per process.
 */
public class PresenceController {
    private static PresenceController instance;

    public static synchronized PresenceController getInstance(Context context) {
        if (instance == null) {
            instance = new PresenceController();
        }
        return instance;
    }
}
