/*
 * Holds the current sound theme, reset by prepare and replaced when the "sound_theme" preference
 * changes. The fields are volatile so other threads see the latest theme.
 */
package ru.pelraro.sound;

import android.content.SharedPreferences;

/**
 * Keeps the active sound theme and follows the "sound_theme" preference.
 */
public class SoundManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    public volatile SoundTheme customTheme;
    private volatile SoundTheme theme;

    public static SoundTheme getDefaultTheme() {
        return new SoundTheme(SoundThemeType.standard);
    }

    /** Starts from the default theme with no custom one. */
    public void prepare() {
        theme = getDefaultTheme();
        customTheme = null;
    }

    public void setTheme(SoundTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("sound_theme".equals(key)) {
            // An empty, missing or unknown saved value parses to null and falls back to the
            // default theme. A null key fails the equals check above and is ignored.
            SoundTheme changed = SoundThemes.parse(prefs.getString(key, ""));
            setTheme(changed != null ? changed : getDefaultTheme());
        }
    }
}
