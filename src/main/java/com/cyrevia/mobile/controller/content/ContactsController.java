/*
 * Lazily creates the single ContactsController on the first getInstance call under the class lock;
 * later calls return it and ignore their context.
 */
package com.cyrevia.mobile.controller.content;

import android.content.Context;

/**
 * The device address book; one per process.
 */
public class ContactsController {
    private static ContactsController instance;

    public static synchronized ContactsController getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsController();
        }
        return instance;
    }
}
