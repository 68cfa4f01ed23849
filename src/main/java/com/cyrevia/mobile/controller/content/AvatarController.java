package com.cyrevia.mobile.controller.content;

import android.content.Context;

import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.toolkit.Util;

/**
 * Contact avatars; one per process.
 */
public class AvatarController {
    private static AvatarController instance;

    public static synchronized AvatarController getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarController();
        }
        return instance;
    }

    /**
     * The contact's large avatar on its profile's API server.
     */
    public String getAvatarUrl(ICQContact contact) {
        return contact.getProfile().session.wimSession.getBaseApiUrl() + "expressions/get?f=native&type=largeBuddyIcon&t="
                + Util.encode(contact.getContactId());
    }
}
