/*
 * Pairs each delivery stage with the drawable that is shown for it.
 */
package ru.pelraro.instantmessanger;

/**
 * Where a message is on its way; the ordinal is kept in the message flags.
 */
public enum DeliveryStatus {
    /**
     * RECEIVED has icon id 0, which is not a valid Android resource id. IMMessage stores and reads
     * these by ordinal, so reordering the constants changes the meaning of rows already saved.
     */
    RECEIVED(0),
    PENDING(R.drawable.ic_msg_pending),
    SENT(R.drawable.ic_msg_sent),
    DELIVERED(R.drawable.ic_msg_delivered),
    FAILED(R.drawable.ic_msg_failed);

    private final int iconResId;

    DeliveryStatus(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
