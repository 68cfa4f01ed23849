package com.cyrevia.mobile.controller;

import android.content.Context;
import android.content.Intent;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.main.MainActivity;

/**
 * Opens chats and the main screen.
 */
public class ChatController {
    private static ChatController instance;

    public static synchronized ChatController getInstance(Context context) {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    /**
     * The main screen, opened on the contact's chat when one is given.
     */
    public static Intent createIntent(Context context, IMContact contact) {
        Intent intent = new Intent(context, MainActivity.class);
        if (contact != null) {
            intent.putExtra("contact_id", contact.getContactId());
        }
        return intent;
    }
}
