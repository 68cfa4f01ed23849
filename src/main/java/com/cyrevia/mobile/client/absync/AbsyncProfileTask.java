/*
 * Reads every phone row of the device contacts and groups the numbers by contact id. It then sends
 * one descriptor per contact in a single update request through the profile's WIM session. Without
 * contacts permission the run ends after a debug log; a failed request is logged and not retried.
 */
package com.cyrevia.mobile.client.absync;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.request.PhoneContactDescriptor;
import ru.pelraro.jproto.wim.dto.request.UpdatePhoneContactsRequest;
import ru.pelraro.util.Logger;

/**
 * Sends the device address book's phone numbers to the server for one profile, replacing what
 * was sent before.
 */
public class AbsyncProfileTask implements Runnable {
    private final App app;
    private final ICQProfile profile;

    public AbsyncProfileTask(App app, ICQProfile profile) {
        this.app = app;
        this.profile = profile;
    }

    @Override
    public void run() {
        // Linked maps keep contacts in the order the cursor first returns them, so the request
        // lists them in that order.
        Map<Long, String> names = new LinkedHashMap<>();
        Map<Long, List<Phone>> phones = new LinkedHashMap<>();
        try (Cursor cursor = app.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, new String[]{CommonDataKinds.Phone.CONTACT_ID,
                CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE}, null, null, null)) {
            // query may return null, and the loop then does nothing; an empty address book still
            // sends a request with no contacts.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Every row repeats its contact's name, so the name from the last row read is
                // kept.
                names.put(id, cursor.getString(1));
                if (!phones.containsKey(id)) {
                    phones.put(id, new ArrayList<>());
                }
                // Only TYPE_MOBILE maps to "mobile"; home, work and every other kind are sent as
                // "other".
                String type = cursor.getInt(3) == CommonDataKinds.Phone.TYPE_MOBILE ? "mobile" : "other";
                phones.get(id).add(new Phone(cursor.getString(2), type));
            }
        } catch (SecurityException e) {
            Logger.debug("absync: no access to contacts");
            return;
        }
        List<PhoneContactDescriptor> contacts = new ArrayList<>();
        for (Map.Entry<Long, List<Phone>> entry : phones.entrySet()) {
            contacts.add(new PhoneContactDescriptor(names.get(entry.getKey()), entry.getValue()));
        }
        try {
            profile.session.wimSession.execute(new UpdatePhoneContactsRequest(contacts, true));
        } catch (IOException e) {
            Logger.debug("absync failed: {}", e.getMessage());
        }
    }
}
