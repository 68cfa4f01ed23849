/*
 * Marks the post-registration flow finished in the registration preferences and posts FINISHED to
 * subscribers through EventListeners listeners. preferences is set by
 * AccountFlowController_.initBean, which must run before finishPostRegistration.
 */
package com.cyrevia.mobile.controller.account.flow;

import android.content.Context;

import com.cyrevia.mobile.client.util.EventListeners;
import com.cyrevia.mobile.controller.account.login.RegistrationStorage;

import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;
import ru.pelraro.event.listener.Subscription;

/**
 * The account flow after sign-in: finishing it is stored and posted to the subscribers.
 */
public class AccountFlowController {
    private final ListenerSupport<EventListeners.Listener> listeners = new SimpleListenerSupport<>(EventListeners.Listener.class);
    /**
     * Null until initBean runs on the bean subclass.
     */
    RegistrationStorage.Preferences preferences;

    @SuppressWarnings("unchecked")
    public Subscription subscribe(Context context, EventListeners.Listener<Object> listener) {
        // The context is not used; the returned subscription removes the listener.
        return listeners.addListener(listener);
    }

    @SuppressWarnings("unchecked")
    public void finishPostRegistration() {
        // The flag is written before the event is posted, so a listener that reads it sees true.
        preferences.booleanField("postRegistrationFinished", false).put(true);
        listeners.notifier().onEvent(AccountFlowEvent.FINISHED);
    }
}
