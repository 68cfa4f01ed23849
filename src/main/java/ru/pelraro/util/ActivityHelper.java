/*
 * Sets window options of an activity, so setUp has to run early, before the activity lays itself
 * out.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup of an activity, done before the activity creates itself.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** The window shrinks above the soft keyboard, so the input fields stay in sight. */
    public static void setUp(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
