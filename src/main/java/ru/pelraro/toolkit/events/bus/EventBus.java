/*
 * Keeps a list of handlers and passes each posted event synchronously to every handler whose type
 * accepts it, in subscription order.
 */
package ru.pelraro.toolkit.events.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;

/**
 * Passes each posted event to the subscribed handlers of its type, on the posting thread.
 */
public class EventBus {
    /**
     * Copy-on-write, so a handler may subscribe or unregister during a post, while the running
     * post keeps iterating its old snapshot.
     */
    private final List<EventHandler<?>> handlers = new CopyOnWriteArrayList<EventHandler<?>>();

    public Subscription subscribe(final EventHandler<?> handler) {
        // Duplicates are allowed: a handler subscribed twice gets each event twice, and each
        // unregister removes one entry.
        handlers.add(handler);
        return new Subscription() {
            @Override
            public void unregister() {
                handlers.remove(handler);
            }
        };
    }

    public void post(Object event) {
        for (EventHandler<?> handler : handlers)
            if (handler.type.isInstance(event))
                deliver(handler, event);
    }

    @SuppressWarnings("unchecked")
    protected void deliver(EventHandler<?> handler, Object event) {
        ((EventHandler<Object>) handler).handle(event);
    }
}
