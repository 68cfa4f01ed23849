/*
 * Lazily creates the one PushController on first getInstance; the synchronized getter keeps racing
 * callers on one instance and ignores the context.
 */
package com.cyrevia.mobile.controller.push;

import android.content.Context;

/**
 * Push messages; one per process.
 */
public class PushController {
    private static PushController instance;

    public static synchronized PushController getInstance(Context context) {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }
}
