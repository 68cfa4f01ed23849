/*
 * Opens the private "registration" SharedPreferences file and wraps it in an androidannotations
 * helper, exposed as the final preferences field, from which callers create typed boolean fields
 * by key and default.
 */
package com.cyrevia.mobile.controller.account.login;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * The registration flow's stored flags.
 */
public class RegistrationStorage {
    /**
     * Gives callers the typed fields of the registration preferences.
     */
    public static final class Preferences extends SharedPreferencesHelper {
        Preferences(SharedPreferences prefs) {
            super(prefs);
        }

        /**
         * Re-declared public so code holding a Preferences can ask for any boolean key; it only
         * delegates to the base helper.
         */
        @Override
        public BooleanPrefField booleanField(String key, boolean defaultValue) {
            return super.booleanField(key, defaultValue);
        }
    }

    public final Preferences preferences;

    public RegistrationStorage(Context context) {
        preferences = new Preferences(context.getSharedPreferences("registration", Context.MODE_PRIVATE));
    }
}
