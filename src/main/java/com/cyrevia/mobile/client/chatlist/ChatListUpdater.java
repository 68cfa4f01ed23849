/*
 * Process-wide singleton that announces a changed chat by posting a ContactChangedEvent for the
 * contact on the app's event bus, where subscribers react to it.
 */
package com.cyrevia.mobile.client.chatlist;

import android.content.Context;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;

/**
 * Tells the chat list that a chat's messages changed.
 */
public class ChatListUpdater {
    private static ChatListUpdater instance;

    public static synchronized ChatListUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ChatListUpdater();
        }
        return instance;
    }

    public void update(IMContact contact) {
        App.getEventBus().post(new ContactChangedEvent(contact));
    }
}
