/*
 * Compares the running API level with fixed release codes. Several methods are aliases of the API
 * 17 check, each named for the feature that needs it.
 */
package ru.pelraro.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class PlatformInfo {
    private PlatformInfo() {
    }

    public static boolean hasJellyBean() {
        // True on API 16 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return hasJellyBeanMr1();
    }

    public static boolean supportsRelativeDrawables() {
        return hasJellyBeanMr1();
    }

    public static boolean supportsLayoutDirection() {
        return hasJellyBeanMr1();
    }

    public static boolean hasTranslucentStatusBar() {
        // True on API 19 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Replies typed right in a notification. */
    public static boolean isQuickResponseSupported() {
        // True on API 24 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
