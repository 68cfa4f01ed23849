/*
 * Log message categories; MISC is the only one.
 */
package com.cyrevia.mobile.client.logging;

/**
 * Categories of log messages.
 */
public enum LogCategory {
    MISC
}
