package com.cyrevia.mobile.controller.history;

import android.content.Context;

/**
 * Cached chat history; one per process.
 */
public class HistoryCache {
    private static HistoryCache instance;

    public static synchronized HistoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryCache();
        }
        return instance;
    }
}
