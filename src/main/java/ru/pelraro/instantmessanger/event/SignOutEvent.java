/*
 * Event for a finished sign-out; the flag tells a user-requested sign-out from any other.
 */
package ru.pelraro.instantmessanger.event;

/**
 * Posted when the user is signed out; manual is true when the user asked for it.
 */
public final class SignOutEvent {
    public final boolean manual;

    public SignOutEvent(boolean manual) {
        this.manual = manual;
    }
}
