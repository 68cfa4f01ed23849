package ru.pelraro.util;

/**
 * Marks a class that is read from and written to JSON through Gson.
 */
public interface Gsonable {
}
