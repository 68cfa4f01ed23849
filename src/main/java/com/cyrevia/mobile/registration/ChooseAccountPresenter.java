/*
 * Makes the chosen login the current profile and then reads the SIGNED_IN flag of the profile that
 * is now current. Without the flag it starts PreRegistrationActivity in a fresh task. In every
 * case the list returns RESULT_OK and finishes.
 */
package com.cyrevia.mobile.registration;

import android.app.Activity;
import android.content.Intent;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.icq.ProfileFlag;

/**
 * Makes the chosen profile current and closes the list; a signed-out one leads to the sign-in
 * screens in place of the main screen, as the launcher does for it.
 */
public class ChooseAccountPresenter {
    void choose(Activity activity, ProfileDto profile) {
        // Must run before the flag check, because the check reads getCurrentProfile.
        AppComponents.profileController.setCurrent(profile.login);
        if (!AppComponents.profileController.getCurrentProfile().hasFlag(ProfileFlag.SIGNED_IN)) {
            // NEW_TASK together with CLEAR_TASK drops every activity of the existing task, so back
            // does not lead to the old screens.
            PreRegistrationActivity_.createIntentBuilder(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
