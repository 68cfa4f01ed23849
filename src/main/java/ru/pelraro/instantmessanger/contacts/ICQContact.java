/*
 * A contact of one profile; the second constructor makes a new row with no id for the given
 * contact id.
 */
package ru.pelraro.instantmessanger.contacts;

import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A contact of a signed-in profile.
 */
public class ICQContact extends IMContact {
    public ICQContact(ICQProfile profile, IcqContactData data) {
        super(profile, data);
    }

    public ICQContact(ICQProfile profile, String contactId) {
        this(profile, new IcqContactData(null, profile.getProfileId(), contactId));
    }
}
