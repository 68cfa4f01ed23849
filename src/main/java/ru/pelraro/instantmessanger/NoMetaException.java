package ru.pelraro.instantmessanger;

/**
 * Thrown when a media message is stored before its meta row has an id.
 */
public class NoMetaException extends RuntimeException {
}
