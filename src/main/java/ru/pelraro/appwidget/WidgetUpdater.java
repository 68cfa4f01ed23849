/*
 * Sends the update broadcast straight to IcqCombinedWidgetProvider with the ids of all its placed
 * widgets.
 */
package ru.pelraro.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyrevia.mobile.widget.IcqCombinedWidgetProvider;

/**
 * Asks the home screen widgets to redraw.
 */
public final class WidgetUpdater {
    private WidgetUpdater() {
    }

    public static void updateWidgets(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, IcqCombinedWidgetProvider.class));
        // The explicit component target lets AppWidgetProvider route this to onUpdate; with no
        // widgets placed the id array is empty and onUpdate is not called.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, IcqCombinedWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
