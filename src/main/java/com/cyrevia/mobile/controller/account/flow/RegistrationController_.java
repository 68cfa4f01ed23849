/*
 * Keeps a single RegistrationController_ per process built on the application context;
 * getInstance_ creates it on first use, and initBean must then run before preferences is read,
 * since it points preferences at ControllerHolder's registration storage.
 */
package com.cyrevia.mobile.controller.account.flow;

import android.content.Context;

import com.cyrevia.mobile.controller.ControllerHolder;

/**
 * The registration controller bean: one per process.
 */
public final class RegistrationController_ extends RegistrationController {
    private static RegistrationController_ instance_;

    private RegistrationController_(Context context) {
        // The application context is kept rather than the caller's, so the process-wide singleton
        // holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized RegistrationController_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new RegistrationController_(context);
        }
        return instance_;
    }

    public void initBean() {
        preferences = ControllerHolder.getInstance(context).registrationStorage.preferences;
    }
}
