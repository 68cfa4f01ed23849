/*
 * Implemented by ListenerCollection and by the handles that SimpleListenerSupport.addListener
 * returns.
 */
package ru.pelraro.event.listener;

/**
 * A registration that can be undone.
 */
public interface Subscription {
    void unregister();
}
