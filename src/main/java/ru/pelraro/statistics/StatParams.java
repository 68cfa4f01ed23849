/*
 * Groups parameter enums by area. A constant is logged by its name, as String.valueOf gives it.
 */
package ru.pelraro.statistics;

/**
 * Names of statistics event parameters, and parameter values tied to them.
 */
public final class StatParams {
    private StatParams() {
    }

    public enum CallStatus {
        Accepted, Connected
    }

    public enum Pics {
        Type
    }

    public enum Ptt {
        Type
    }
}
