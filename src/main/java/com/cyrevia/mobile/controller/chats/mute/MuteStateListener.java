/*
 * Callback pair for mute changes; ChatMuteController's onChanged reaches only the per-contact
 * method.
 */
package com.cyrevia.mobile.controller.chats.mute;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Hears when chats are muted or unmuted: one chat, or all of them at once.
 */
public interface MuteStateListener {
    void onAllChanged();

    void onChanged(IMContact contact);
}
