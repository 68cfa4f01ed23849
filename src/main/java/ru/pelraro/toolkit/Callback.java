/*
 * The default chain goes from call to onResult to onComplete, which does nothing. Overriding an
 * earlier step cuts off the later ones.
 */
package ru.pelraro.toolkit;

/**
 * Receives the result of an operation. call, onResult and onComplete name the same step: each
 * passes on to the next, so a receiver overrides the one it likes.
 */
public interface Callback<T> {
    default void call(T result) {
        onResult(result);
    }

    default void onResult(T result) {
        onComplete(result);
    }

    default void onComplete(T result) {
    }
}
