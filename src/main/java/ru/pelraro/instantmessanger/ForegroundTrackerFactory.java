/*
 * Creates the tracker on the first call, passing the application context so that no activity is
 * kept. Later calls return the same tracker whatever context they pass.
 */
package ru.pelraro.instantmessanger;

import android.app.Application;
import android.content.Context;

/**
 * Holds the process's one ForegroundTracker.
 */
public final class ForegroundTrackerFactory {
    private static ForegroundTracker instance;

    public static synchronized ForegroundTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundTracker((Application) context.getApplicationContext());
        }
        return instance;
    }
}
