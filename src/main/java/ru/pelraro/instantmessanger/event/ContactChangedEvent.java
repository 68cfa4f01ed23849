/*
 * Event carrying the changed contact, so that listeners can update whatever they show about that
 * contact.
 */
package ru.pelraro.instantmessanger.event;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Posted when a contact's data has changed.
 */
public final class ContactChangedEvent {
    public final IMContact contact;

    public ContactChangedEvent(IMContact contact) {
        this.contact = contact;
    }
}
