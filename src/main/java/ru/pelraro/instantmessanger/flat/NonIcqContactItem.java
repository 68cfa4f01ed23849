/*
 * A contact row that uses the NonIcqContact view type; clicking it opens the system's text-message
 * composer addressed to the contact.
 */
package ru.pelraro.instantmessanger.flat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row of someone outside the messenger: tapping it writes them a text message.
 */
public abstract class NonIcqContactItem extends ContactRowItem {
    protected NonIcqContactItem(IMContact contact) {
        super(contact);
    }

    @Override
    public ItemType getViewType() {
        return ItemType.NonIcqContact;
    }

    public void onClick(Activity activity) {
        // The contact id, with its domain removed by ContactStorage.stripDomain, becomes the
        // recipient of an smsto URI.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ContactStorage.stripDomain(contact.getContactId()))));
    }
}
