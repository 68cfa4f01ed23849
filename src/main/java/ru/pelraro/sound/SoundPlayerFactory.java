/*
 * Lazily creates one shared instance. getInstance is synchronized so concurrent first calls cannot
 * make two.
 */
package ru.pelraro.sound;

import android.content.Context;

/**
 * The process-wide source of sound players.
 */
public final class SoundPlayerFactory {
    private static SoundPlayerFactory instance;

    private SoundPlayerFactory() {
    }

    public static synchronized SoundPlayerFactory getInstance(Context context) {
        if (instance == null)
            instance = new SoundPlayerFactory();
        return instance;
    }
}
