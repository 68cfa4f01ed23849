/*
 * Wires the given menu button so every tap calls the listener's openSidebar; the bar keeps no
 * state of its own.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.view.View;

/**
 * The main screen's bar: its menu button asks the listener to open the sidebar.
 */
public class MainActionBar {

    public interface Listener {
        void openSidebar();
    }

    public MainActionBar(View menuButton, final Listener listener) {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSidebar();
            }
        });
    }
}
