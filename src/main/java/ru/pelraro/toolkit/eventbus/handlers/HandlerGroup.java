/*
 * Subscribes each handler to its bus at once and keeps the returned subscription in the inherited
 * collection, so the whole group can be dropped together.
 */
package ru.pelraro.toolkit.eventbus.handlers;

import ru.pelraro.event.listener.ListenerCollection;
import ru.pelraro.toolkit.events.bus.EventBus;

/**
 * Handlers and other subscriptions of one owner on a bus, undone together by unregister.
 */
public class HandlerGroup extends ListenerCollection {
    private final EventBus bus;

    public HandlerGroup(EventBus bus) {
        this.bus = bus;
    }

    public void register(EventHandler<?> handler) {
        add(bus.subscribe(handler));
    }
}
