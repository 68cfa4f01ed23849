/*
 * Tracks a set of busy states, such as AppState values, under one lock. It reports unbalanced add
 * or remove calls to the ErrorReporting listener as an IllegalStateException instead of throwing.
 */
package ru.pelraro.framework.base;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.toolkit.events.robotic.ErrorReporting;

/**
 * The states the app is busy in, for automated runs to wait on; adding a state twice or removing
 * an absent one is reported to the listener.
 */
public class RoboticStateManager {
    /**
     * Membership goes by equals and hashCode, so each state counts once however often it is added.
     */
    private final Set<Object> states = new HashSet<Object>();
    private final ErrorReporting.Listener listener;

    public RoboticStateManager(ErrorReporting.Listener listener) {
        this.listener = listener;
    }

    public synchronized void addState(Object state) {
        // The set is unchanged after a duplicate add, so a state added twice is cleared by a
        // single remove.
        if (!states.add(state))
            listener.onError(new IllegalStateException("State already set: " + state));
    }

    public synchronized void removeState(Object state) {
        if (!states.remove(state))
            listener.onError(new IllegalStateException("State not set: " + state));
    }
}
