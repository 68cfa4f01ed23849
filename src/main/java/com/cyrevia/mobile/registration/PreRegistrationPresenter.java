/*
 * Both methods open RegistrationActivity through its generated builder, with different types. Only
 * start calls beginFlow first, with false. signIn never touches registrationController, so only
 * start needs it set.
 */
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

    /** Opens the sign-in with login and password. */
    public void signIn(Activity activity) {
        RegistrationActivity_.createIntentBuilder(activity).withType(RegistrationActivity.Type.Login).start();
    }
}
