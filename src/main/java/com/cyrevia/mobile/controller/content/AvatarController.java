/*
 * Per-process avatar helper: one method builds a contact's large-icon URL from its profile's API
 * base, the other asks the app image loader for a square medium-size avatar reported to a
 * listener.
 */
package com.cyrevia.mobile.controller.content;

import android.content.Context;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ContactResources;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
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
        // The base comes from the profile's WIM session, and the contact id passes through
        // Util.encode before it becomes the t parameter.
        return contact.getProfile().session.wimSession.getBaseApiUrl() + "expressions/get?f=native&type=largeBuddyIcon&t="
                + Util.encode(contact.getContactId());
    }

    /**
     * Loads the contact's avatar at the medium size into the listener.
     */
    public void loadAvatar(IMContact contact, ImageLoadListener listener) {
        ImageOptions.ImageOptionsBuilder options = ImageOptions.builder();
        options.listener = listener;
        options.type = ImageOptions.ImageOptionsType.AVATAR;
        int size = ContactResources.PicSize.MEDIUM_PIC.width;
        // The cast means only ICQContact instances may be passed; any other IMContact throws
        // ClassCastException. The medium width is used for both sides.
        App.getImageLoader().loadAvatar((ICQContact) contact, size, size, options.build());
    }
}
