/*
 * Keeps mute-state listeners in a copy-on-write list, so a listener may unsubscribe during
 * onChanged; each pass sees the list as it was when the pass began.
 */
package com.cyrevia.mobile.controller.chats.mute;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Tells its subscribers when a chat's mute state changes.
 */
public class ChatMuteController {
    private final List<MuteStateListener> listeners = new CopyOnWriteArrayList<>();

    public Subscription subscribe(final MuteStateListener listener) {
        listeners.add(listener);
        // unregister removes one occurrence; a listener subscribed twice is called twice and needs
        // both subscriptions unregistered.
        return new Subscription() {
            @Override
            public void unregister() {
                listeners.remove(listener);
            }
        };
    }

    public void onChanged(IMContact contact) {
        for (MuteStateListener listener : listeners) {
            listener.onChanged(contact);
        }
    }
}
