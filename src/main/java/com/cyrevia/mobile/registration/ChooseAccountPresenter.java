package com.cyrevia.mobile.registration;

import android.app.Activity;

import ru.pelraro.core.AppComponents;

/**
 * Makes the chosen profile current and closes the list.
 */
public class ChooseAccountPresenter {
    void choose(Activity activity, ProfileDto profile) {
        AppComponents.profileController.setCurrent(profile.login);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
