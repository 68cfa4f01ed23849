/*
 * An immutable holder for a request's parsed result of type T.
 */
package ru.pelraro.instantmessanger.requests;

/**
 * A parsed answer of a request.
 */
public class Response<T> {
    public final T result;

    public Response(T result) {
        this.result = result;
    }
}
