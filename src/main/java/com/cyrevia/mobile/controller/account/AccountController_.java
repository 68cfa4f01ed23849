/*
 * Is the subclass that AccountController.getInstance creates, so getInstance_ can cast the shared
 * instance; initBean does nothing.
 */
package com.cyrevia.mobile.controller.account;

import android.content.Context;

/**
 * The account controller bean: the one instance getInstance makes.
 */
public final class AccountController_ extends AccountController {
    public static AccountController_ getInstance_(Context context) {
        return (AccountController_) getInstance(context, false);
    }

    public void initBean() {
    }
}
