/*
 * Gathers Subscriptions so that one unregister call undoes all of them, in the order they were
 * added.
 */
package ru.pelraro.event.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions collected to be undone together.
 */
public class ListenerCollection implements Subscription {
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    public synchronized ListenerCollection add(Subscription subscription) {
        subscriptions.add(subscription);
        // Returns this so that add calls can be chained.
        return this;
    }

    @Override
    public synchronized void unregister() {
        for (Subscription subscription : subscriptions)
            subscription.unregister();
        // Clearing after the loop makes a second unregister do nothing. The shared lock keeps add
        // from changing the list during the loop.
        subscriptions.clear();
    }
}
