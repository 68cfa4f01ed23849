package ru.pelraro.events;

/**
 * Posted when the system contacts have changed.
 */
public final class ContactsUpdatedEvent {
}
