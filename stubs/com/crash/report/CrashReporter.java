package com.crash.report;

/**
 * Stand-in for the crash reporter SDK (not available): reports nothing.
 */
public enum CrashReporter {
    INSTANCE
}
