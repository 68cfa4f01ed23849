/*
 * Presence states with fixed integer codes; fromCode turns a stored code back into a state and
 * falls back to the caller's default.
 */
package ru.pelraro.instantmessanger.icq;

/**
 * The presence the user picks for the profile; code is the stored value.
 */
public enum StatusType {
    Online(0),
    Invisible(1),
    Extended(2),
    OfflineManual(3);

    public final int code;

    StatusType(int code) {
        this.code = code;
    }

    public boolean isOffline() {
        // Only OfflineManual counts as offline; Invisible does not.
        return this == OfflineManual;
    }

    public static StatusType fromCode(int code, StatusType defaultType) {
        // The search matches on code, not ordinal; an unknown code such as 9 gives defaultType.
        for (StatusType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return defaultType;
    }
}
