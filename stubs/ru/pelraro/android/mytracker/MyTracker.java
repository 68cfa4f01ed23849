/*
 * One shared Config is handed out, and its enable calls change nothing.
 */
package ru.pelraro.android.mytracker;

import android.content.Context;

/**
 * Stand-in for the MyTracker analytics SDK (not available): tracks nothing.
 */
public final class MyTracker {
    private static final Config CONFIG = new Config();

    private MyTracker() {
    }

    public static void createTracker(String trackerId, Context context) {
    }

    public static Config getTrackerConfig() {
        return CONFIG;
    }

    public static void initTracker() {
    }

    public static final class Config {
        public void enableLaunchTracking() {
        }

        public void enableLocationTracking() {
        }
    }
}
