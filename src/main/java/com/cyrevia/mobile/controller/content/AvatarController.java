package com.cyrevia.mobile.controller.content;

import android.content.Context;

/**
 * Contact avatars; one per process.
 */
public class AvatarController {
    private static AvatarController instance;

    public static synchronized AvatarController getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarController();
        }
        return instance;
    }
}
