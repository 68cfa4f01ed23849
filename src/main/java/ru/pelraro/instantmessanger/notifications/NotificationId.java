/*
 * Fixed integer ids for the app's notifications, so the same id can replace or cancel a
 * notification.
 */
package ru.pelraro.instantmessanger.notifications;

/**
 * Ids of the notifications the app shows.
 */
public enum NotificationId {
    VOIP_CALL(1000);

    private final int value;

    NotificationId(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
