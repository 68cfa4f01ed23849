package com.cyrevia.mobile.controller.snap;

import android.content.Context;

/**
 * Snaps; one per process.
 */
public class SnapController {
    private static SnapController instance;

    public static synchronized SnapController getInstance(Context context) {
        if (instance == null) {
            instance = new SnapController();
        }
        return instance;
    }
}
