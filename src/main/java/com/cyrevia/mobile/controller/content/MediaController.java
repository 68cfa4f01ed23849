/*
 * Lazily creates the single MediaController on the first getInstance call under the class lock;
 * init does nothing, so calling it any number of times is harmless.
 */
package com.cyrevia.mobile.controller.content;

import android.content.Context;

/**
 * Media playback in chats; one per process.
 */
public class MediaController {
    private static MediaController instance;

    public static synchronized MediaController getInstance(Context context) {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /** Nothing to set up. */
    public void init() {
    }
}
