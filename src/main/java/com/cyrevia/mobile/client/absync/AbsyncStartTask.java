/*
 * Asks the App to start the address book sync for every profile the profile controller holds; with
 * no profiles it does nothing.
 */
package com.cyrevia.mobile.client.absync;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Starts the address book sync of every profile.
 */
public class AbsyncStartTask implements Runnable {
    private final App app;

    public AbsyncStartTask(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        for (ICQProfile profile : AppComponents.profileController.profiles) {
            app.startProfileAbsync(profile);
        }
    }
}
