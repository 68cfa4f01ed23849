/*
 * Process-wide holder of sent snaps and a thin wrapper over the snap upload table of the DAO
 * session. Snaps live in a copy-on-write list, so readers can iterate it while snaps are added
 * from elsewhere, though each add copies the array. getOwner finds a profile by id among the
 * profile controller's profiles and asks it for its own contact.
 */
package com.cyrevia.mobile.controller.snap;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.SnapUploadData;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Snaps: the ones sent from this device and the uploads still running; one per process.
 */
public class SnapController {
    private static SnapController instance;

    public final List<SnapEntry> snaps = new CopyOnWriteArrayList<>();

    public static synchronized SnapController getInstance(Context context) {
        if (instance == null) {
            instance = new SnapController();
        }
        return instance;
    }

    /** Nothing to set up. */
    public void init() {
    }

    /**
     * Stores a running snap upload; the row's id is set on it.
     */
    public void saveUploadData(SnapUploadData data) {
        DaoSessionProvider.Holder.get().snapUploadDataDao.insert(data);
    }

    public void removeUploadData(SnapUploadData data) {
        DaoSessionProvider.Holder.get().snapUploadDataDao.delete(data);
    }

    /**
     * The profile's own contact, the owner of the snaps it sends.
     */
    public IMContact getOwner(String profileId) {
        // This is a linear scan over all profiles by exact id match; an unknown profile id yields
        // null, so callers have to handle a missing owner.
        for (ICQProfile profile : AppComponents.profileController.profiles) {
            if (profile.getProfileId().equals(profileId)) {
                return profile.findOrCreateContact(profileId, null, true);
            }
        }
        return null;
    }

    public void addSnap(SnapEntry snap) {
        snaps.add(snap);
    }
}
