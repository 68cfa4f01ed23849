/*
 * Reads the notification manager's current interruption filter through the application instance.
 * Any value above INTERRUPTION_FILTER_ALL counts as do-not-disturb, so priority-only, alarms-only
 * and total silence all return true.
 */
package com.cyrevia.mobile.controller.notification;

import android.app.NotificationManager;
import android.content.Context;

import ru.pelraro.instantmessanger.App;

/**
 * The device's do-not-disturb mode.
 */
public final class DoNotDisturb {
    private DoNotDisturb() {
    }

    public static boolean isActive() {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
    }
}
