package com.cyrevia.mobile.controller.contact;

import android.content.Context;

/**
 * The profile's contacts; one per process.
 */
public class ContactController {
    private static ContactController instance;

    public static synchronized ContactController getInstance(Context context) {
        if (instance == null) {
            instance = new ContactController();
        }
        return instance;
    }
}
