/*
 * Bridges the untyped EventObserver call to call with unchecked casts, so a wrong sender or key
 * type is not caught here.
 */
package ru.pelraro.toolkit.observer;

import ru.pelraro.toolkit.events.EventObserver;

/**
 * An EventObserver written as a two-argument call.
 */
public interface Observer<S, K> extends EventObserver {
    void call(S sender, K key);

    @Override
    @SuppressWarnings("unchecked")
    default void onProfileEvent(Object sender, Object actionKey) {
        call((S) sender, (K) actionKey);
    }
}
