/*
 * Reordering or inserting constants changes the request codes of the ones that follow.
 */
package ru.pelraro.permissions;

/**
 * Why a runtime permission is asked for; the ordinal is the request code.
 */
public enum PermissionType {
    CHAT_SIDEBAR_CALL, INCOMING_CALL_AUDIO, INCOMING_CALL_VIDEO
}
