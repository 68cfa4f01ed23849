/*
 * Lazily creates the one PttController on first getInstance; the synchronized getter keeps
 * concurrent first calls on one instance, ignoring the context.
 */
package com.cyrevia.mobile.controller.ptt;

import android.content.Context;

/**
 * Push-to-talk recording; one per process.
 */
public class PttController {
    private static PttController instance;

    public static synchronized PttController getInstance(Context context) {
        if (instance == null) {
            instance = new PttController();
        }
        return instance;
    }
}
