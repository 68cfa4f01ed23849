package ru.pelraro.instantmessanger.flat.main;

import android.support.v4.view.GravityCompat;

import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * The main screen's sidebar: the start drawer of its drawer layout, held open when pinned.
 */
public class SidebarManager {
    public final DrawerLayout drawerLayout;

    public SidebarManager(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /** Keeps the pinned sidebar open beside the content. */
    public void updatePinnedSidebar() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.START);
    }

    /** A closed sidebar opens again by a swipe. */
    public void onSidebarClosed() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
    }
}
