/*
 * A contact-list row for a messenger contact; its view type selects the default contact row
 * layout.
 */
package ru.pelraro.instantmessanger.flat;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row of a contact of the messenger.
 */
public class ContactItem extends ContactRowItem {
    public ContactItem(IMContact contact) {
        super(contact);
    }

    @Override
    public ItemType getViewType() {
        return ItemType.Contact;
    }
}
