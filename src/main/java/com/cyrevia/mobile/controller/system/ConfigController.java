/*
 * Lazily creates the one ConfigController on the first getInstance call; the synchronized getter
 * keeps racing first calls on one instance, and the context is ignored.
 */
package com.cyrevia.mobile.controller.system;

import android.content.Context;

/**
 * The app's configuration; one per process.
 */
public class ConfigController {
    private static ConfigController instance;

    public static synchronized ConfigController getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigController();
        }
        return instance;
    }
}
