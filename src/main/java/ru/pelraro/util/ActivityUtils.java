/*
 * Static helpers that act on an activity's window and on platform resources: immersive system
 * bars, display metrics refreshed in place, platform dimensions looked up by name, and a view
 * painted with the theme's window background. The methods share no state and can be called in any
 * order.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

/**
 * Window and screen helpers for activities.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void hideSystemUi(Activity activity) {
        // Sticky immersive mode hides the status and navigation bars. A swipe shows them briefly
        // and then they hide again. The stable-layout flag keeps content from jumping while that
        // happens.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Refreshes the resources' display metrics from the activity's display. */
    public static void updateScreenMetrics(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(activity.getResources().getDisplayMetrics());
    }

    /** A platform dimension by name, such as "status_bar_height"; 0 when there is none. */
    public static int getDimensionByName(String name) {
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 for an unknown name, and the next line turns that into 0 pixels.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Gives the view the window background of the activity's theme. */
    public static void applyTheme(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view == null)
            return;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        view.setBackground(a.getDrawable(0));
        a.recycle();
    }
}
