/*
 * Both arguments are untyped; Observer gives a typed form of this call.
 */
package ru.pelraro.toolkit.events;

/**
 * Told of events of a sender, such as a profile changing its connection state or status.
 */
public interface EventObserver {
    void onProfileEvent(Object sender, Object actionKey);
}
