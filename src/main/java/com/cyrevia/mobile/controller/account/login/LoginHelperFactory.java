/*
 * Each create call returns a new LoginHelper; the helper has no instance state, so any instance
 * behaves the same.
 */
package com.cyrevia.mobile.controller.account.login;

import android.content.Context;

/**
 * Creates the login helper.
 */
public final class LoginHelperFactory {
    private LoginHelperFactory() {
    }

    public static LoginHelper create(Context context) {
        return new LoginHelper();
    }
}
