package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.mute.MuteSwitcher;

final class MuteSwitchTouchListener implements View.OnTouchListener {
    final ChatSidebar sidebar;

    MuteSwitchTouchListener(ChatSidebar sidebar) {
        super();
        this.sidebar = sidebar;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Mute flips once per release. Returning true consumes every event, so the switch never
        // toggles itself; updateMuteState sets it.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            ICQProfile profile = this.sidebar.contact.getProfile();
            MuteSwitcher muteController = new MuteSwitcher(this.sidebar.chatFragment.getActivity(), profile);
            muteController.setMuted(this.sidebar.contact, !this.sidebar.contact.isMuted());
            this.sidebar.updateMuteState();
        }
        return true;
    }
}
