/*
 * Lazily creates the single StatusController on the first getInstance call under the class lock;
 * later calls return that instance.
 */
package com.cyrevia.mobile.controller.content;

import android.content.Context;

/**
 * Status texts; one per process.
 */
public class StatusController {
    private static StatusController instance;

    public static synchronized StatusController getInstance(Context context) {
        if (instance == null) {
            instance = new StatusController();
        }
        return instance;
    }
}
