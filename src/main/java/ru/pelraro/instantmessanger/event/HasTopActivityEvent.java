/*
 * Event carrying one flag: true when an activity is now on top, and false when none is.
 */
package ru.pelraro.instantmessanger.event;

/**
 * Posted when the app gets or loses an activity on top.
 */
public final class HasTopActivityEvent {
    public final boolean hasTopActivity;

    public HasTopActivityEvent(boolean hasTopActivity) {
        this.hasTopActivity = hasTopActivity;
    }
}
