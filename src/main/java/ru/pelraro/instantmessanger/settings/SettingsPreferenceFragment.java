/*
 * A base preference screen with a helper that turns a list preference's stored value into its
 * display entry.
 */
package ru.pelraro.instantmessanger.settings;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * A settings screen whose list preferences show their chosen entry as the summary.
 */
public abstract class SettingsPreferenceFragment extends BasePreferenceFragment {
    static void updateSummary(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // For values {"0","1"} with entries {"Off","On"}, a new value "1" gives the summary "On".
        // The preference must be a ListPreference and the value a String from its values.
        list.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
    }
}
