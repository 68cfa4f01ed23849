/*
 * Its constructor stores itself in Statistics.tracker, so the most recently made tracker is the
 * one reachable there.
 */
package ru.pelraro.statistics;

import android.content.Context;

/**
 * The app's statistics tracker, reachable as Statistics.tracker once the app has made it.
 */
public class StatisticsTracker {
    public StatisticsTracker(Context context) {
        Statistics.tracker = this;
    }

    public void snapSent() {
        new EventBuilder(StatEvent.Snap_sent).send();
    }
}
