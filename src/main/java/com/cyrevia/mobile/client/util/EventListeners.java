/*
 * Adapts typed event listeners to a bus that posts plain objects: forEvent wraps a listener so
 * that it sees only events of its class.
 */
package com.cyrevia.mobile.client.util;

/**
 * Listeners of posted events.
 */
public final class EventListeners {
    private EventListeners() {
    }

    /** Hears one event. */
    public interface Listener<T> {
        void onEvent(T event);
    }

    /** A listener of every event that passes on those of the given type. */
    public static <T> Listener<Object> forEvent(final Class<T> type, final Listener<T> listener) {
        return new Listener<Object>() {
            @Override
            public void onEvent(Object event) {
                // isInstance is false for null, so a null event is dropped, while instances of
                // subclasses pass through.
                if (type.isInstance(event)) {
                    listener.onEvent(type.cast(event));
                }
            }
        };
    }
}
