package com.cyrevia.mobile.client.debug;

/**
 * Debug switches kept by DebugFlags.
 */
public enum DebugFlag {
    /** Logs pool tasks that run longer than their time budget. */
    DELAYS
}
