/*
 * Checks a permission against the application context. The result is true only for
 * PERMISSION_GRANTED, so a denied or unknown permission gives false.
 */
package ru.pelraro.permissions;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import ru.pelraro.instantmessanger.App;

/**
 * Runtime permission checks.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
