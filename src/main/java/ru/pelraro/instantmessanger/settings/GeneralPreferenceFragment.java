/*
 * Builds the general settings screen: the UI theme, a contacts import through Facebook, attaching
 * a phone and replacing the account. populatePreferences, run by the base class on start, loads
 * one resource and sets the theme summary. Then, for each of the three optional entries, it either
 * removes the entry from the screen, when the profile or the profile controller rules it out, or
 * sets a click listener. The import runs at once when an access token exists; otherwise a dialog
 * is shown that reports back through the ImportListener callbacks. A COMPLETE import marks and
 * saves the profile and removes its entry. Changing the theme recreates the activity.
 */
package ru.pelraro.instantmessanger.settings;

import android.preference.ListPreference;
import android.preference.Preference;

import com.facebook.AccessToken;
import com.cyrevia.mobile.registration.RegistrationActivity;
import com.cyrevia.mobile.registration.RegistrationActivity_;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.ConnectResult;
import ru.pelraro.instantmessanger.flat.facebook.FacebookImport.ImportListener;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.FacebookUtils;
import ru.pelraro.util.Logger;

public final class GeneralPreferenceFragment extends SettingsPreferenceFragment implements ImportListener {
    /**
     * Kept as a field so the import callback can remove this entry once the import succeeds.
     */
    private Preference facebookPreference;

    /**
     * Sends the token for the profile taken at call time and reacts only in the callback.
     */
    private void importFacebookContacts() {
        final ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        FacebookUtils.sendTokenToIcq(profile, new Callback<ConnectResult>() {
            @Override
            public final void onResult(ConnectResult connectResult) {
                // Any other result leaves the flag unset and the entry on screen, so the import
                // can be tried again.
                if (connectResult == ConnectResult.COMPLETE) {
                    profile.markFacebookContactsImported();
                    AppComponents.profileController.saveProfile(profile);
                    getPreferenceScreen().removePreference(facebookPreference);
                }
            }
        });
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onFacebookLoggedIn() {
        // Reached after a login started from the import dialog; after tracking, it takes the same
        // path as a click with an existing token.
        Statistics.FacebookImport.track(Statistics.FacebookImport.Source.setting);
        importFacebookContacts();
    }

    @Override
    protected final void populatePreferences() {
        setTitle(2131231200);

        addPreferencesFromResource(2131099660);
        ListPreference preference = (ListPreference) findPreference("prefs_ui_theme");
        // The summary is the entry label whose value matches the stored theme, so it shows the
        // readable name rather than the raw value.
        int i = preference.findIndexOfValue(App.getPrefs().getUiTheme());
        preference.setSummary(preference.getEntries()[i]);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                GeneralPreferenceFragment.updateSummary(preference, newValue);
                Logger.log("GeneralPreferenceFragment.recreate()");
                // Recreating the activity rebuilds the screen under the new theme; returning true
                // lets the preference keep the new value.
                getActivity().recreate();
                Statistics.Settings.trackEvent("stat_ui_theme_switched");

                return true;
            }
        });

        final ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        facebookPreference = findPreference("preference_facebook");
        // A profile flagged as imported never shows the entry again, matching the removal after a
        // successful import.
        if (profile.hasFlag(ProfileFlag.FB_CONTACTS_IMPORTED)) {
            getPreferenceScreen().removePreference(facebookPreference);
        } else {
            facebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // Without a current token the dialog is shown with this fragment as its
                    // listener, and the import continues in onFacebookLoggedIn.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        FacebookUtils.showImportDialog(getActivity().getSupportFragmentManager(), GeneralPreferenceFragment.this);
                    } else {
                        importFacebookContacts();
                    }
                    return true;
                }
            });
        }

        Preference attachPhonePreference = findPreference("preference_attach_phone");
        // The entry is shown only when the controller allows attaching a phone.
        if (!AppComponents.profileController.canAttachPhone()) {
            getPreferenceScreen().removePreference(attachPhonePreference);
        } else {
            attachPhonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // The request code is -1; Android treats a negative request code as one where
                    // no result is expected.
                    RegistrationActivity_.createIntentBuilder(GeneralPreferenceFragment.this.getContext()).withType(RegistrationActivity.Type.AttachPhone).startForResult(-1);
                    Statistics.Settings.AttachPhone.send();
                    return true;
                }
            });
        }

        Preference replaceAccountPreference = findPreference("preference_replace_account");
        // Returning here is safe because replacing the account is the last step of the setup.
        if (!AppComponents.profileController.canReplaceAccount()) {
            getPreferenceScreen().removePreference(replaceAccountPreference);
            return;
        }
        replaceAccountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // This builder starts from the fragment rather than a context, and the settings
                // screen is then closed with finish.
                RegistrationActivity_.createIntentBuilderFromFragment(GeneralPreferenceFragment.this).withType(RegistrationActivity.Type.ReplaceAccount).startForResult(-1);
                Statistics.Settings.ReplaceAccount.send();
                GeneralPreferenceFragment.this.finish();
                return true;
            }
        });
    }
}
