/*
 * Event carrying the contact whose chat has just been opened or closed.
 */
package ru.pelraro.instantmessanger.event;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Posted when a chat is opened or closed.
 */
public final class OpenCloseChatEvent {
    public final IMContact contact;

    public OpenCloseChatEvent(IMContact contact) {
        this.contact = contact;
    }
}
