/*
 * Lets an input bar reach its screen's profile, contact and panel state, and ask the screen to
 * prepare or show attachments and to reset the input, without knowing the screen's class.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.sharing.SharingContext;

/**
 * What an input bar needs from the screen it sits in.
 */
public interface ChatHost extends SharingContext {
    ChatStateController getStateController();

    ChatActivity getActivity();

    Activity getHostActivity();

    boolean isTypingNotificationEnabled();

    void prepareAttachments();

    void showAttachMenu();

    void resetInputState();
}
