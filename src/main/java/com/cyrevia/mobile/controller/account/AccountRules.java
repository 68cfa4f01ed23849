/*
 * Answers, for the profile current at each call, whether links can be made and which links exist;
 * every method returns false when no profile is signed in.
 */
package com.cyrevia.mobile.controller.account;

import android.text.TextUtils;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;

/**
 * What the current profile has linked: a phone number and Facebook.
 */
public final class AccountRules {
    /** Links can be made once a profile is signed in. */
    public boolean isAccountsEnabled() {
        return AppComponents.profileController.getCurrentProfile() != null;
    }

    public boolean isPhoneLinked() {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        // A phone counts as linked when attachedPhone is non-empty, the same test that
        // ProfileController.canReplaceAccount uses.
        return profile != null && !TextUtils.isEmpty(profile.profileData.attachedPhone);
    }

    /** Set once the app's server took the Facebook token. */
    public boolean isFacebookLinked() {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        return profile != null && profile.hasFlag(ProfileFlag.FB_CONTACTS_IMPORTED);
    }
}
