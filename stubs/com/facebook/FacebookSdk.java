package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK core (not available): initialises nothing.
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
