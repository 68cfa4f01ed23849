/*
 * Lazily creates the one PhoneController on first getInstance; the synchronized getter gives
 * racing callers one instance and ignores the context.
 */
package com.cyrevia.mobile.controller.system;

import android.content.Context;

/**
 * The device phone; one per process.
 */
public class PhoneController {
    private static PhoneController instance;

    public static synchronized PhoneController getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneController();
        }
        return instance;
    }
}
