/*
 * The most basic row: it has a name, and it has no contact unless a subclass supplies one.
 */
package ru.pelraro.instantmessanger.flat;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row of a list: the name it is ordered by and the contact it shows, if any.
 */
public abstract class ListItem {
    public IMContact getContact() {
        return null;
    }

    public abstract String getName();
}
