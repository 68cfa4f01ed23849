/*
 * Holds a lookup from server presence names to StatusType values, filled by the first init call;
 * initialize makes the same call without a Context.
 */
package ru.pelraro.instantmessanger.icq;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the presence names the server sends to the app's status types.
 */
public final class IcqStatusMapper {
    private static final Map<String, StatusType> byWireName = new HashMap<>();

    public static synchronized void init(Context context) {
        // The isEmpty check runs under the class lock, so later or concurrent calls do nothing and
        // the three entries are put only once.
        if (byWireName.isEmpty()) {
            byWireName.put("online", StatusType.Online);
            byWireName.put("invisible", StatusType.Invisible);
            byWireName.put("offline", StatusType.OfflineManual);
        }
    }

    public static void initialize() {
        init(null);
    }
}
