/*
 * Holds the Android permission name and the purpose whose ordinal serves as request code.
 * Subclasses supply the granted and denied actions.
 */
package ru.pelraro.permissions;

/**
 * A permission asked for one purpose, with what to do when it is granted or denied.
 */
public abstract class PermissionRequest {
    public final PermissionType type;
    public final String permission;

    public PermissionRequest(PermissionType type, String permission) {
        this.type = type;
        this.permission = permission;
    }

    public abstract void onGranted();

    public abstract void onDenied();
}
