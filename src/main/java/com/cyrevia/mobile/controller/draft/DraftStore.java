/*
 * Static helper that stores the text as the contact's draft field, replacing any earlier draft;
 * null is stored as is.
 */
package com.cyrevia.mobile.controller.draft;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Keeps the unsent text of each chat on its contact.
 */
public final class DraftStore {
    private DraftStore() {
    }

    public static void save(IMContact contact, String text) {
        contact.draft = text;
    }
}
