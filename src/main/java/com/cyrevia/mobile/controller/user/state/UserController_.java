/*
 * Lazily builds the one UserController_ on the first synchronized getInstance_ call, ignoring the
 * context; initBean is empty, so the bean needs no setup after creation.
 */
package com.cyrevia.mobile.controller.user.state;

import android.content.Context;

/**
 * The user controller bean: one per process.
 */
public final class UserController_ extends UserController {
    private static UserController_ instance_;

    public static synchronized UserController_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new UserController_();
        }
        return instance_;
    }

    public void initBean() {
    }
}
