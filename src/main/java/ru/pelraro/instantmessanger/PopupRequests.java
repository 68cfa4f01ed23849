/*
 * Instances hold shared load state: the dataLoaded mark, the message history and the status icons.
 * Static helpers write and read contact ids in intent extras under profile_id and contact_id.
 * Other helpers block until dataLoaded is set or hand out ids from one counter.
 */
package ru.pelraro.instantmessanger;

import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The app's load state (App.appState) and the helpers that pass a contact through intent extras.
 */
public class PopupRequests {
    /**
     * Starts at the current time in milliseconds and only increments. generateReqId and
     * nextUniqueId both draw from it, so no id repeats across the two within one process.
     */
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    public final Object dataLock = new Object();
    /**
     * waitForDataLoaded waits on this object's monitor. Whoever sets the mark must also call
     * notifyAll while holding that monitor, or waiters keep sleeping.
     */
    public volatile boolean dataLoaded;
    public Object appSettings;
    public volatile ru.pelraro.instantmessanger.icq.status.MessageHistory messageHistory;
    public final ru.pelraro.instantmessanger.icq.status.MessageHistory.StatusIcons statusIcons = new ru.pelraro.instantmessanger.icq.status.MessageHistory.StatusIcons();

    /** Makes the profile the current one when asked. */
    public void updateProfile(ICQProfile profile, boolean makeCurrent) {
        // Only a profile already in the list is moved, to index 0; an unknown profile is not
        // added.
        if (makeCurrent && AppComponents.profileController.profiles.remove(profile)) {
            AppComponents.profileController.profiles.add(0, profile);
        }
    }

    public static void putContact(Intent intent, IMContact contact) {
        intent.putExtra("profile_id", contact.getProfileId());
        intent.putExtra("contact_id", contact.getContactId());
    }

    public static void putExtras(Intent intent, IMContact contact, boolean isVideo) {
        putContact(intent, contact);
        intent.putExtra("invite_video", isVideo);
    }

    /**
     * The current profile, if it is the one the extras name.
     */
    public static ICQProfile getProfileFromExtras(Bundle extras) throws NoProfileException {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        String profileId = extras == null ? null : extras.getString("profile_id");
        // Extras without profile_id accept whichever profile is current. A different id, or no
        // current profile at all, throws.
        if (profile == null || (profileId != null && !profileId.equals(profile.getProfileId()))) {
            throw new NoProfileException("No profile " + profileId);
        }
        return profile;
    }

    /**
     * Blocks until DataLoader has marked the data as loaded.
     */
    public static void waitForDataLoaded() throws InterruptedException {
        PopupRequests state = App.getAppState();
        synchronized (state) {
            // The loop checks again after each wake-up, so spurious wake-ups, or notifications
            // before loading finishes, do not end the wait.
            while (!state.dataLoaded) {
                state.wait();
            }
        }
    }

    public static long generateReqId() {
        return ids.incrementAndGet();
    }

    public static long nextUniqueId() {
        return ids.incrementAndGet();
    }

    public static long getTimestamp() {
        return App.getInstance().getServerTime();
    }
}
