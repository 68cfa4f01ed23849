/*
 * Keeps one shared instance that fills a caller's list with the current profile's contacts that
 * pass a filter, and copies a list into the rows of a section. Only the application context is
 * held, so the static instance does not hold on to an activity.
 */
package ru.pelraro.instantmessanger.flat.contactlist;

import android.content.Context;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.ContactListItem;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.FastArrayList;

/**
 * Contact list helper bean: one instance per process. Fills lists with the current profile's
 * contacts and builds their sections.
 */
public final class ContactListHelper {
    private static ContactListHelper instance;

    final Context context;

    private ContactListHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling at first use do not create two instances. Later calls
     * ignore the context they pass.
     */
    public static synchronized ContactListHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactListHelper(context);
        }
        return instance;
    }

    /**
     * Adds the current profile's contacts that pass the filter.
     */
    @SuppressWarnings("unchecked")
    public void fill(FastArrayList list, Predicate<IMContact> filter) {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        // With no current profile, the list is left unchanged, not cleared.
        if (profile == null) {
            return;
        }
        for (IMContact contact : profile.getContacts()) {
            if (filter.apply(contact)) {
                // Contacts go in the profile's own order; the raw list type lets an IMContact go
                // into any FastArrayList.
                list.add(contact);
            }
        }
    }

    /**
     * The rows of one section, in the list's order.
     */
    public List<ContactListItem> buildSection(FastArrayList<? extends ContactListItem> items) {
        // A fresh copy, so later changes to items, such as returning the list to a pool, do not
        // reach the section.
        return new ArrayList<ContactListItem>(items);
    }
}
