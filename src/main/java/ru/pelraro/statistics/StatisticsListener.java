/*
 * Logs a parameterless event when a profile is added or signs out. Nothing about the profile
 * itself goes into the event.
 */
package ru.pelraro.statistics;

import com.cyrevia.mobile.controller.ProfileController;

import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Counts profiles added and signed out.
 */
public class StatisticsListener implements ProfileController.Listener {
    @Override
    public void onProfileAdded(ICQProfile profile) {
        new EventBuilder("Profile_added").send();
    }

    @Override
    public void onSignOut(ICQProfile profile) {
        new EventBuilder("Profile_signed_out").send();
    }
}
