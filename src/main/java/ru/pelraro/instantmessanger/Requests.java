package ru.pelraro.instantmessanger;

/**
 * Outcomes of a contact request sent to the server.
 */
public final class Requests {
    public interface Listener {
        void onSuccess();

        void onRejected();

        void onNetworkError();
    }
}
