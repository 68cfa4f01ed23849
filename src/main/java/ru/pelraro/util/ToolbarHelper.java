/*
 * Adds a titled menu item to a toolbar that always shows as an action and forwards its click to a
 * View.OnClickListener.
 */
package ru.pelraro.util;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Toolbar helpers.
 */
public final class ToolbarHelper {
    private ToolbarHelper() {
    }

    /** Adds an always shown action with the given title. */
    public static void addAction(final Toolbar toolbar, int titleId, final View.OnClickListener listener) {
        MenuItem item = toolbar.getMenu().add(titleId);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The listener receives the toolbar as the clicked view. Returning true marks the
                // click as consumed.
                listener.onClick(toolbar);
                return true;
            }
        });
    }
}
