/*
 * Keeps the signed-in profiles in one list whose order matters: index 0 is the current profile.
 * Every change of the current profile also writes its id to the current_profile preference, so
 * loadAccounts can restore it. Profiles come from the rows of icqProfileDataDao, are added or
 * replaced by addProfile, and are written back on sign-out or by saveProfile. Listeners hear of
 * each added profile and each sign-out on the caller's thread. Both lists are copy-on-write, so
 * iteration never sees a concurrent change, but each add or remove copies the array.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The signed-in profiles, loaded from their stored rows; the first one is the current profile,
 * the one last signed in or chosen.
 */
public class ProfileController {
    /**
     * Told when a profile is added or signs out.
     */
    public interface Listener {
        void onProfileAdded(ICQProfile profile);

        void onSignOut(ICQProfile profile);
    }

    /** The preference that keeps the current profile's id across starts. */
    private static final String CURRENT_PROFILE = "current_profile";

    private static ProfileController instance;

    /**
     * Other classes change this list directly, as sign-in does when one account replaces another,
     * so the rule about index 0 holds only as far as they keep it.
     */
    public final List<ICQProfile> profiles = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ProfileController getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileController_();
        }
        return instance;
    }

    public ICQProfile getCurrentProfile() {
        // An empty list means no one is signed in, and callers get null.
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * True once the current profile has a started session.
     */
    public boolean isLoggedIn() {
        ICQProfile profile = getCurrentProfile();
        // Being in the list is not enough: the profile's session must also hold a non-empty
        // aimsid.
        return profile != null && !TextUtils.isEmpty(profile.session.wimSession.aimsid);
    }

    /** A phone can be attached to a current profile that has none. */
    public boolean canAttachPhone() {
        ICQProfile profile = getCurrentProfile();
        // This and canReplaceAccount are exact opposites when a profile exists; with no profile
        // both are false.
        return profile != null && TextUtils.isEmpty(profile.profileData.attachedPhone);
    }

    /** A current profile with an attached phone can be replaced by another account. */
    public boolean canReplaceAccount() {
        ICQProfile profile = getCurrentProfile();
        return profile != null && !TextUtils.isEmpty(profile.profileData.attachedPhone);
    }

    public void loadAccounts() {
        // Rows whose profileId is already listed are skipped, so a second call adds only new rows
        // and keeps the objects already loaded.
        for (Object row : DaoSessionProvider.Holder.get().icqProfileDataDao.loadAll()) {
            if (find(((IcqProfileData) row).profileId) != null) {
                continue;
            }
            ICQProfile profile = new ICQProfile((IcqProfileData) row);
            // Contacts are loaded before the profile is listed or announced, so listeners get a
            // profile with its contacts.
            profile.loadContacts();
            profiles.add(profile);
            for (Listener listener : listeners) {
                listener.onProfileAdded(profile);
            }
        }
        // Until this call the first loaded row is current; the stored id then moves its profile to
        // the front, and an unknown or missing id leaves the order as loaded.
        setCurrent(App.getPrefs().getString(CURRENT_PROFILE, null));
    }

    public ICQProfile find(String profileId) {
        for (ICQProfile profile : profiles) {
            // A null profileId matches nothing, since equals(null) is false.
            if (profile.getProfileId().equals(profileId)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Stores the signed-in profile and makes it current, in place of a loaded one with its id.
     */
    public void addProfile(ICQProfile profile) {
        // The row is stored before the list changes, and it replaces any row with the same key.
        DaoSessionProvider.Holder.get().icqProfileDataDao.insertOrReplace(profile.profileData);
        // remove(null) changes nothing, so a new id simply goes in front, while a known id drops
        // its old object for this one.
        profiles.remove(find(profile.getProfileId()));
        profiles.add(0, profile);
        App.getPrefs().edit().putString(CURRENT_PROFILE, profile.getProfileId()).apply();
        for (Listener listener : listeners) {
            listener.onProfileAdded(profile);
        }
    }

    public void setCurrent(String profileId) {
        // An unknown or null id does nothing; the preference is not written either.
        ICQProfile profile = find(profileId);
        if (profile != null) {
            profiles.remove(profile);
            profiles.add(0, profile);
            App.getPrefs().edit().putString(CURRENT_PROFILE, profileId).apply();
        }
    }

    /**
     * Stores the profile's row on the database thread.
     */
    public void saveProfile(final ICQProfile profile) {
        // The write is queued on the database thread and the method returns at once; profileData
        // is read when the task runs, not when it is queued.
        ru.pelraro.util.concurrency.ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                DaoSessionProvider.Holder.get().icqProfileDataDao.insertOrReplace(profile.profileData);
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the signed-out profile's cleared credentials and tells the listeners.
     */
    public void notifySignOut(ICQProfile profile) {
        // Unlike saveProfile, this writes on the caller's thread and finishes before any listener
        // is told.
        DaoSessionProvider.Holder.get().icqProfileDataDao.insertOrReplace(profile.profileData);
        for (Listener listener : listeners) {
            listener.onSignOut(profile);
        }
    }
}
