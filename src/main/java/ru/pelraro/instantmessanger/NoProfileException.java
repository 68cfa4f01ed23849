package ru.pelraro.instantmessanger;

/**
 * Thrown when no signed-in profile matches a request.
 */
public class NoProfileException extends Exception {
    public NoProfileException(String message) {
        super(message);
    }
}
