package ru.pelraro.instantmessanger.data;

import ru.pelraro.instantmessanger.dao.DaoSessionProvider;

/**
 * Opens the contact and message storage; App creates it on the storage thread so the database is
 * created or opened off the main thread.
 */
public class ContactsStorage {

    public ContactsStorage() {
        DaoSessionProvider.Holder.get();
    }
}
