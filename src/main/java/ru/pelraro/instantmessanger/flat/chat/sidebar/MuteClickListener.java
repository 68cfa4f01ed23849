/*
 * Flips the contact's mute state through a MuteSwitcher built for the contact's profile. It then
 * resyncs the sidebar's icon and switch right away, the same steps the switch's touch listener
 * takes.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.View;

import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.mute.MuteSwitcher;

final class MuteClickListener implements View.OnClickListener {
    final ChatSidebar sidebar;

    MuteClickListener(ChatSidebar sidebar) {
        super();
        this.sidebar = sidebar;
    }

    public void onClick(View v) {
        ICQProfile profile = this.sidebar.contact.getProfile();
        MuteSwitcher muteController = new MuteSwitcher(this.sidebar.chatFragment.getActivity(), profile);
        muteController.setMuted(this.sidebar.contact, !this.sidebar.contact.isMuted());
        this.sidebar.updateMuteState();
    }
}
