/*
 * bind passes the contact and the listener straight to the shared avatar controller. The result
 * reaches the listener and not this class, which holds no state.
 */
package com.cyrevia.mobile.ui.contact;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;

/**
 * Shows a contact's avatar through a listener.
 */
public class ContactBinder {
    public void bind(IMContact contact, ImageLoadListener listener) {
        AppComponents.avatarController.loadAvatar(contact, listener);
    }
}
