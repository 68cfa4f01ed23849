/*
 * A preference screen whose populatePreferences only sets the title to the media settings string.
 */
package ru.pelraro.instantmessanger.settings.preferences;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.settings.BasePreferenceFragment;

/**
 * Media settings.
 */
public class MediaPreferenceFragment extends BasePreferenceFragment {
    @Override
    protected void populatePreferences() {
        setTitle(R.string.intents_prefs_media);
    }
}
