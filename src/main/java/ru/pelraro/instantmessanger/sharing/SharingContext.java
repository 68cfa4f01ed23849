/*
 * Supplies the Android context, the profile and the contact that a share operation runs against.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.Context;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

public interface SharingContext {

    Context getContext();

    ICQProfile getProfile();

    IMContact getContact();
}
