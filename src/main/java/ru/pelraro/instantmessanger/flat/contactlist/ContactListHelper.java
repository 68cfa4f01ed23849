package ru.pelraro.instantmessanger.flat.contactlist;

import android.content.Context;

/**
 * Contact list helper bean: one instance per process.
 */
public final class ContactListHelper {
    private static ContactListHelper instance;

    final Context context;

    private ContactListHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactListHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactListHelper(context);
        }
        return instance;
    }
}
