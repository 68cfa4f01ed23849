/*
 * Holds only the two MIME type constants and no behavior; the strings must match wherever such
 * rows are written or queried.
 */
package ru.pelraro.contacts;

/**
 * The MIME types of the app's rows in the system contacts: chat and call.
 */
public final class SystemContacts {
    public static final String MIME_TYPE_CHAT = "vnd.android.cursor.item/vnd.com.cyrevia.mobile.client.chat";
    public static final String MIME_TYPE_CALL = "vnd.android.cursor.item/vnd.com.cyrevia.mobile.client.call";
}
