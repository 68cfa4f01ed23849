/*
 * Opens the start-side navigation drawer when the main action bar asks for the sidebar, but only
 * while a current profile exists; without one it logs an IllegalStateException and opens nothing.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.support.v4.view.GravityCompat;
import android.view.View;

import ru.pelraro.core.AppComponents;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.widget.drawerlayout.DrawerLayout;

final class OpenSidebarListener implements MainActionBar.Listener {
    final MainActivity activity;

    OpenSidebarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void openSidebar() {
        if (AppComponents.profileController.getCurrentProfile() != null) {
            SidebarManager sidebarManager = activity.sidebarManager;
            if (sidebarManager.drawerLayout != null) {
                final DrawerLayout layout = sidebarManager.drawerLayout;
                final View drawer = layout.findDrawerWithGravity(GravityCompat.START);
                // A drawer layout without a start-side drawer throws IllegalArgumentException
                // instead of silently not opening.
                if (drawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.gravityToString(GravityCompat.START));
                }
                layout.openDrawer(drawer);
            }
        } else {
            DebugUtils.logException(new IllegalStateException("Fast fingers: trying to open sidebar without profile"));
        }
    }
}
