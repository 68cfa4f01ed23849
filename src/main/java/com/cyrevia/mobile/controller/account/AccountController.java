package com.cyrevia.mobile.controller.account;

import android.content.Context;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The account of the current profile.
 */
public class AccountController {
    private static AccountController instance;

    /**
     * The loader thread passes true, the UI thread false; the instance is the same.
     */
    public static synchronized AccountController getInstance(Context context, boolean fromLoader) {
        if (instance == null) {
            instance = new AccountController();
        }
        return instance;
    }

    public ICQProfile getProfile() {
        return AppComponents.profileController.getCurrentProfile();
    }
}
