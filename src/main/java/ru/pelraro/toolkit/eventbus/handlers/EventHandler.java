/*
 * The type is matched with isInstance. Subclasses of it are delivered too, and with the
 * no-argument constructor, every event is.
 */
package ru.pelraro.toolkit.eventbus.handlers;

/**
 * Handles the events of one type posted to an EventBus; with no type it gets every event.
 */
public abstract class EventHandler<T> {
    public final Class<?> type;

    public EventHandler() {
        type = Object.class;
    }

    public EventHandler(Class<T> type) {
        this.type = type;
    }

    public abstract void handle(T data);
}
