/*
 * Keeps one lazily made controller per process behind a synchronized getter that ignores its
 * context; init does nothing.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/**
 * The app-wide controller bean the gallery screen fetches: one per process.
 */
public class AppController {
    private static AppController instance;

    public static synchronized AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public void init() {
    }
}
