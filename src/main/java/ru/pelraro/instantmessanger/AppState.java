/*
 * Has a single constant, used as a key in the RoboticStateManager state set.
 */
package ru.pelraro.instantmessanger;

/**
 * States of the app kept by its RoboticStateManager.
 */
public enum AppState {
    AWAITING_FOR_CONTACT_LIST
}
