package ru.pelraro.instantmessanger.callback;

/**
 * Outcome of a request that either succeeds with a value or fails.
 */
public abstract class Callback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure();
}
