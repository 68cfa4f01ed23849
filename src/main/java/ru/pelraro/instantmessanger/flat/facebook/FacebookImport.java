/*
 * Holds only ImportListener; the private constructor keeps the class from being instantiated. A
 * set listener hears exactly one of its two calls per sign-in result.
 */
package ru.pelraro.instantmessanger.flat.facebook;

/**
 * Facebook contact import: the screens that start it listen for the sign-in's outcome.
 */
public final class FacebookImport {
    private FacebookImport() {
    }

    public interface ImportListener {
        /** A token with the needed permissions is there. */
        void onFacebookLoggedIn();

        /** The sign-in ended without a token. */
        void onDismiss();
    }
}
