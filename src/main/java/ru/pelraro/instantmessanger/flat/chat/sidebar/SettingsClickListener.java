/*
 * Forwards settings-button clicks to the subclass's openSettings. The button is visible only when
 * contentListener's conditions hold.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    final ChatSidebar sidebar;

    SettingsClickListener(ChatSidebar sidebar) {
        super();
        this.sidebar = sidebar;
    }

    public void onClick(View v) {
        this.sidebar.openSettings();
    }
}
