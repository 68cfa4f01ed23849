/*
 * Reads user settings from the app preferences, through one lazily made instance per process.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;

/**
 * The user's settings.
 */
public class SettingsController {
    private static SettingsController instance;

    public static synchronized SettingsController getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsController();
        }
        return instance;
    }

    public boolean isVibraDisabled() {
        // Vibration is off when preference_vibration is false; when the key is unset,
        // AppPreferences.isVibrateEnabled gives the default.
        return !App.getPrefs().getBoolean("preference_vibration", AppPreferences.isVibrateEnabled);
    }
}
