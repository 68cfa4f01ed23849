/*
 * Opens the gallery activity for a contact and turns its answer into an upload. openGallery starts
 * it for a result, with the contact's id as recipient. onResult reads the recipient and the chosen
 * items back from the result intent and passes them to SendFragment.upload.
 */
package com.cyrevia.mobile.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrevia.mobile.client.gallery.DataItem;
import com.cyrevia.mobile.client.gallery.GalleryActivity_;
import com.cyrevia.mobile.ui.send.SendFragment;
import com.cyrevia.mobile.ui.send.SendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Opens the gallery to pick media for a chat.
 */
public final class GalleryLauncher {
    /** The request the gallery answers; the activity that opened it hands the answer to onResult. */
    public static final int REQUEST_GALLERY = 10;

    private GalleryLauncher() {
    }

    /** Nothing to prepare: the gallery reads the device's media when it opens. */
    public static void init(Context context) {
    }

    public static void openGallery(Activity activity, IMContact contact) {
        // The activity that opens the gallery must pass the result for REQUEST_GALLERY on to
        // onResult.
        GalleryActivity_.builderForContext(activity).recipient(contact.getContactId()).startForResult(REQUEST_GALLERY);
    }

    /** Sends the chosen media to the contact the gallery was opened for. */
    public static void onResult(Intent data) {
        // The recipient is looked up in the current profile by the id that the gallery hands back
        // in the "recipient" extra.
        IMContact recipient = AppComponents.profileController.getCurrentProfile().findContact(data.getStringExtra("recipient"));
        List<SendItem> items = new ArrayList<>();
        for (DataItem item : data.<DataItem>getParcelableArrayListExtra("data_items")) {
            items.add(new SendItem(item.uri, item.type == DataItem.Type.VIDEO ? "video/*" : "image/*"));
        }
        SendFragment.upload(items, Collections.singletonList(recipient));
    }
}
