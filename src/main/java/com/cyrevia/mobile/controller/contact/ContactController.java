/*
 * Per-process contact helper: lookups go through the profile controller, and both setters change
 * the contact and then fire its changeNotifier so observers read the new state.
 */
package com.cyrevia.mobile.controller.contact;

import android.content.Context;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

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

    /**
     * An active contact is among the recent chats.
     */
    public void setActive(IMContact contact, boolean active) {
        // The flag is set before notifying, so listeners woken by notifyChanged already see it.
        contact.setFlag(IMContact.RECENT, active);
        contact.changeNotifier.notifyChanged();
    }

    /**
     * The contact of the profile with that id, or null.
     */
    public IMContact getContact(String profileId, String contactId) {
        // Returns null when no profile has that id; otherwise whatever findContact returns for the
        // contact id.
        ICQProfile profile = AppComponents.profileController.find(profileId);
        return profile == null ? null : profile.findContact(contactId);
    }

    public void setDeleted(IMContact contact, boolean deleted) {
        contact.setDeleted(deleted);
        contact.changeNotifier.notifyChanged();
    }
}
