/*
 * getInstance lazily creates the single instance under the class lock from the application
 * context, so later contexts are ignored and no activity context is kept. metrics holds the object
 * that getDisplayMetrics returned at creation.
 */
package com.cyrevia.mobile.ui.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's metrics; one per process.
 */
public class DisplayHelper {
    private static DisplayHelper instance;
    public final DisplayMetrics metrics;

    private DisplayHelper(Context context) {
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public static synchronized DisplayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayHelper(context.getApplicationContext());
        }
        return instance;
    }
}
