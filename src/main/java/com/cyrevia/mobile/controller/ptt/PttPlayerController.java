/*
 * Lazily creates the single PttPlayerController on first getInstance; being synchronized,
 * concurrent first calls still get one instance, and the context is unused.
 */
package com.cyrevia.mobile.controller.ptt;

import android.content.Context;

/**
 * Push-to-talk playback; one per process.
 */
public class PttPlayerController {
    private static PttPlayerController instance;

    public static synchronized PttPlayerController getInstance(Context context) {
        if (instance == null) {
            instance = new PttPlayerController();
        }
        return instance;
    }
}
