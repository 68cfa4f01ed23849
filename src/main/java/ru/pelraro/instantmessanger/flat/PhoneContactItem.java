/*
 * A non-messenger contact row for an address-book contact; it adds nothing to NonIcqContactItem.
 */
package ru.pelraro.instantmessanger.flat;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row of a contact from the phone's address book.
 */
public class PhoneContactItem extends NonIcqContactItem {
    public PhoneContactItem(IMContact contact) {
        super(contact);
    }
}
