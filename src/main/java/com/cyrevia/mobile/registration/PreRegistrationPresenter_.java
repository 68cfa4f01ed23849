/*
 * Each getInstance_ call returns a new presenter holding the given context. initBean must then be
 * called to fetch and initialise a RegistrationController_ for that context; otherwise start finds
 * a null controller.
 */
package com.cyrevia.mobile.registration;

import android.content.Context;

import com.cyrevia.mobile.controller.account.flow.RegistrationController_;

/**
 * The pre-registration presenter bean: one per screen.
 */
public final class PreRegistrationPresenter_ extends PreRegistrationPresenter {
    private final Context context;

    private PreRegistrationPresenter_(Context context) {
        this.context = context;
    }

    public static PreRegistrationPresenter_ getInstance_(Context context) {
        return new PreRegistrationPresenter_(context);
    }

    public void initBean() {
        // The field is declared as the base type, so the cast is needed to reach the generated
        // class's initBean.
        registrationController = RegistrationController_.getInstance_(context);
        ((RegistrationController_) registrationController).initBean();
    }
}
