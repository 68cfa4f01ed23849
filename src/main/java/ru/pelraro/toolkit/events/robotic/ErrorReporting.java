/*
 * Only a holder for the Listener interface; it cannot be instantiated.
 */
package ru.pelraro.toolkit.events.robotic;

/**
 * Error reporting of the robotic state tracking.
 */
public final class ErrorReporting {
    /** Told of a misuse of the tracked states. */
    public interface Listener {
        void onError(RuntimeException e);
    }

    private ErrorReporting() {
    }
}
