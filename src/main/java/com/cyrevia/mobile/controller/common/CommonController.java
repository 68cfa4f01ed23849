/*
 * Lazily creates the single CommonController on the first getInstance call under the class lock;
 * later calls return it and ignore their context.
 */
package com.cyrevia.mobile.controller.common;

import android.content.Context;

/**
 * The bean message rows are given; one per process.
 */
public class CommonController {
    private static CommonController instance;

    public static synchronized CommonController getInstance(Context context) {
        if (instance == null) {
            instance = new CommonController();
        }
        return instance;
    }
}
