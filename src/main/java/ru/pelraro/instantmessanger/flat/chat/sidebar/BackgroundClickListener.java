package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.content.Intent;
import android.view.View;

import ru.pelraro.instantmessanger.background.Background;
import ru.pelraro.instantmessanger.background.BackgroundListActivity;

final class BackgroundClickListener implements View.OnClickListener {
    final ChatSidebar sidebar;

    BackgroundClickListener(ChatSidebar sidebar) {
        super();
        this.sidebar = sidebar;
    }

    public void onClick(View v) {
        // Skipped when getActivity() returns null. The current background travels as an extra, and the
        // result reaches the fragment under request code 9.
        if(this.sidebar.chatFragment.getActivity() != null) {
            Intent i = new Intent(this.sidebar.chatFragment.getActivity(), BackgroundListActivity.class);
            i.putExtra("extra_current_background", Background.fromId(this.sidebar.contact.getBackgroundId()));
            this.sidebar.chatFragment.startActivityForResult(i, 9);
        }
    }
}
