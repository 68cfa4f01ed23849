/*
 * Lazily creates the single PhotoController on the first getInstance call under the class lock;
 * later calls return it.
 */
package com.cyrevia.mobile.controller.contact;

import android.content.Context;

/**
 * Contact photos; one per process.
 */
public class PhotoController {
    private static PhotoController instance;

    public static synchronized PhotoController getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoController();
        }
        return instance;
    }
}
