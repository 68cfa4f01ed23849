package com.facebook.login;

import android.support.v4.app.Fragment;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's sign-in (not available): no sign-in starts.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
    }
}
