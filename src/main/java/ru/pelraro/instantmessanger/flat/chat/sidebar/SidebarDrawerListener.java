/*
 * Passes each drawer callback on to every added listener in the order they were added, so several
 * parts of a chat can follow one drawer.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * The chat sidebar's drawer listener; it passes every drawer event on to the listeners added to it.
 */
public class SidebarDrawerListener implements DrawerLayout.DrawerListener {
    /**
     * Copy-on-write, so a listener added during a callback, or from another thread, does not
     * disturb the loop in progress; it receives events from the next callback on. Adding the same
     * listener twice makes it run twice.
     */
    private final List<DrawerLayout.DrawerListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(DrawerLayout.DrawerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        for (DrawerLayout.DrawerListener listener : listeners) {
            listener.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        for (DrawerLayout.DrawerListener listener : listeners) {
            listener.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        for (DrawerLayout.DrawerListener listener : listeners) {
            listener.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        for (DrawerLayout.DrawerListener listener : listeners) {
            listener.onDrawerStateChanged(newState);
        }
    }
}
