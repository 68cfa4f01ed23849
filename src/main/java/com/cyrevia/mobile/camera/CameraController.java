/*
 * Lazily creates one shared controller; the lock on getInstance keeps concurrent first calls from
 * creating two.
 */
package com.cyrevia.mobile.camera;

import android.content.Context;

/**
 * The camera bean the gallery screen fetches: one per process.
 */
public class CameraController {
    private static CameraController instance;

    public static synchronized CameraController getInstance(Context context) {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public void init() {
    }
}
