/*
 * Is the subclass that ProfileController.getInstance creates, so getInstance_ can cast the shared
 * instance; initBean does nothing.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/**
 * The profile controller bean: the one instance getInstance makes.
 */
public final class ProfileController_ extends ProfileController {
    public static ProfileController_ getInstance_(Context context) {
        return (ProfileController_) getInstance(context);
    }

    public void initBean() {
    }
}
