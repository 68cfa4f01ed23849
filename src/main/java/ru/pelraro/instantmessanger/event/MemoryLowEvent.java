package ru.pelraro.instantmessanger.event;

/**
 * Posted when the system runs low on memory, so caches are to be trimmed.
 */
public final class MemoryLowEvent {
}
