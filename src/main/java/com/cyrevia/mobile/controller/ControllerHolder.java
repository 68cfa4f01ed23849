/*
 * Builds one RegistrationStorage per process from the application context and shares it through a
 * public final field; AccountFlowController_ reads its preferences from there.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

import com.cyrevia.mobile.controller.account.login.RegistrationStorage;

/**
 * Holds the controllers' shared stores.
 */
public class ControllerHolder {
    private static ControllerHolder instance;

    public final RegistrationStorage registrationStorage;

    private ControllerHolder(Context context) {
        registrationStorage = new RegistrationStorage(context);
    }

    public static synchronized ControllerHolder getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the store never holds on to an activity.
            instance = new ControllerHolder(context.getApplicationContext());
        }
        return instance;
    }
}
