/*
 * Draws every placed widget from one layout whose root view opens the app's launcher activity.
 */
package com.cyrevia.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.pelraro.instantmessanger.R;

/**
 * The home screen widget: a tap opens the app.
 */
public class IcqCombinedWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_combined);
        // Null when the package has no launcher activity; the widget is then drawn without a tap
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE stops other apps from filling in the launch intent.
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // One RemoteViews is applied to all ids at once.
        manager.updateAppWidget(widgetIds, views);
    }
}
