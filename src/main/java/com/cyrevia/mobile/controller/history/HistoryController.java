package com.cyrevia.mobile.controller.history;

import android.content.Context;

/**
 * Chat history; one per process.
 */
public class HistoryController {
    private static HistoryController instance;

    public static synchronized HistoryController getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryController();
        }
        return instance;
    }
}
