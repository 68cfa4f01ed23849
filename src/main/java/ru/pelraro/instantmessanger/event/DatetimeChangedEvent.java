package ru.pelraro.instantmessanger.event;

/**
 * Posted when the server time offset has changed, so shown times are to be redrawn.
 */
public final class DatetimeChangedEvent {
}
