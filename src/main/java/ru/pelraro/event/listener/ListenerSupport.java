/*
 * The contract for a set of listeners of type L: add one, remove one, or call all of them through
 * notifier().
 */
package ru.pelraro.event.listener;

/**
 * Listeners of one type and a notifier that passes each call on to all of them.
 */
public interface ListenerSupport<L> {
    L notifier();

    Subscription addListener(L listener);

    void removeListener(L listener);
}
