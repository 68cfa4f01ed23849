/*
 * Event carrying the removed contact, so that listeners can drop whatever they show for it.
 */
package ru.pelraro.instantmessanger.event;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Posted when a contact has been deleted.
 */
public final class ContactDeletedEvent {
    public final IMContact contact;

    public ContactDeletedEvent(IMContact contact) {
        this.contact = contact;
    }
}
