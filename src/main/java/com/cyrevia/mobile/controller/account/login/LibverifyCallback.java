/*
 * Profile-event observer that ignores events until the current profile has a non-empty aimsid,
 * then detaches from ICQProfile.profileEvents and hands that profile to
 * LoginHelper.checkLibverify, so the check runs at most once.
 */
package com.cyrevia.mobile.controller.account.login;

import android.text.TextUtils;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.events.EventObserver;

/**
 * Waits on profile events until the current profile has a session, then runs the libverify check
 * once.
 */
public class LibverifyCallback implements EventObserver {
    private final LoginHelper loginHelper;

    public LibverifyCallback(LoginHelper loginHelper) {
        this.loginHelper = loginHelper;
    }

    @Override
    public void onProfileEvent(Object sender, Object actionKey) {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.session.wimSession.aimsid)) {
            // Detaching before the check means an event arriving during checkLibverify cannot
            // start a second check.
            ICQProfile.profileEvents.removeListener(this);
            loginHelper.checkLibverify(profile);
        }
    }
}
