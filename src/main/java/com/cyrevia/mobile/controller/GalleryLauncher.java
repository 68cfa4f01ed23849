package com.cyrevia.mobile.controller;

import android.app.Activity;
import android.content.Context;

import com.cyrevia.mobile.client.gallery.GalleryActivity_;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Opens the gallery to pick media for a chat.
 */
public final class GalleryLauncher {
    private GalleryLauncher() {
    }

    /** Nothing to prepare: the gallery reads the device's media when it opens. */
    public static void init(Context context) {
    }

    public static void openGallery(Activity activity, IMContact contact) {
        GalleryActivity_.builderForContext(activity).recipient(contact.getContactId()).start();
    }
}
