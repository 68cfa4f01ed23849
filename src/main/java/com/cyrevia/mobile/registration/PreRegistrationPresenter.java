package com.cyrevia.mobile.registration;

import android.app.Activity;

import com.cyrevia.mobile.controller.account.flow.RegistrationController;

/**
 * Begins the registration flow and opens its screen.
 */
public class PreRegistrationPresenter {
    RegistrationController registrationController;

    public void start(Activity activity) {
        registrationController.beginFlow(false);
        RegistrationActivity_.createIntentBuilder(activity).withType(RegistrationActivity.Type.Registration).start();
    }
}
