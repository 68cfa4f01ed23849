/*
 * A typed request callback; onResponse receives the Response wrapper, not the bare result.
 */
package ru.pelraro.instantmessanger.requests;

/**
 * Told once per request: the parsed answer, a failure, or that it was cancelled.
 */
public interface ResponseCallback<T> {
    void onResponse(Response<T> response);

    void onFailure();

    void onCancel();
}
