/*
 * Keeps one lazily made controller per process behind a synchronized getter; the context is not
 * used and the class holds no state.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/**
 * The device location for the app; one per process.
 */
public class LocationController {
    private static LocationController instance;

    public static synchronized LocationController getInstance(Context context) {
        if (instance == null) {
            instance = new LocationController();
        }
        return instance;
    }
}
