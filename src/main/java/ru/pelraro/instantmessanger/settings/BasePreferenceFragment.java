/*
 * Shows a preference list inside a child fragment and gives subclasses helpers to fill it.
 * onCreateView inflates a layout with a toolbar whose navigation button closes the screen. On a
 * fresh start it creates a PreferenceHostFragment and commits it into the container at once; after
 * a state restore it takes the host that the child fragment manager already re-attached. onStart
 * then calls the subclass's populatePreferences once per instance. The helpers all work on the
 * host's preference manager, so they only work once onCreateView has set settingsManager.
 */
package ru.pelraro.instantmessanger.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.fragment.BaseFragment;
import ru.pelraro.libverify.R;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ColorResolver;
import ru.pelraro.widget.preference.PreferenceHostFragment;
import ru.pelraro.widget.preference.PreferenceManagerHelper;

public abstract class BasePreferenceFragment extends BaseFragment {
    /**
     * Child fragment that owns the preference manager, set in onCreateView; every helper below
     * reads it.
     */
    protected PreferenceHostFragment settingsManager;
    // Preferences are populated once, on the first start after creation.
    private boolean pendingInit = true;
    private Toolbar toolbar;

    /**
     * Called from onStart once per instance; implementations load resources and attach listeners
     * through the helpers below.
     */
    protected abstract void populatePreferences();

    /**
     * Precondition: the host must already have its preference manager, otherwise this throws
     * instead of silently doing nothing.
     */
    protected final void addPreferencesFromResource(int preferencesResId) {
        PreferenceHostFragment settingManager = settingsManager;
        if (settingManager.preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // The current screen is passed as the root for inflation.
        PreferenceScreen preferenceScreen = PreferenceManagerHelper.inflateFromResource(settingManager.preferenceManager, settingManager.getActivity(), preferencesResId, PreferenceManagerHelper.getPreferenceScreen(settingManager.preferenceManager));
        // The host is marked as having preferences only when setting the screen reports success
        // and the screen is non-null.
        if (PreferenceManagerHelper.setPreferences(settingManager.preferenceManager, preferenceScreen) && preferenceScreen != null) {
            settingManager.havePreferences = true;
            // Once the host has finished its own setup, message 1 is posted to its handler; the
            // hasMessages check keeps at most one queued when several resources are added in a
            // row.
            if (settingManager.initDone && !settingManager.handler.hasMessages(1)) {
                settingManager.handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    protected final Preference findPreference(CharSequence key) {
        PreferenceHostFragment settingManager = settingsManager;
        // Unlike addPreferencesFromResource, a missing manager yields null rather than an
        // exception.
        if (settingManager.preferenceManager == null) {
            return null;
        }
        return settingManager.preferenceManager.findPreference(key);
    }

    protected final PreferenceScreen getPreferenceScreen() {
        return PreferenceManagerHelper.getPreferenceScreen(settingsManager.preferenceManager);
    }

    @Override
    public final int getTheme() {
        // Four styles are chosen from two inputs, a stored theme of "dark" and the tablet check;
        // for example dark on a phone picks the first phone value.
        final boolean isBlackTheme = App.getPrefs().getUiTheme().equals("dark");
        if (AndroidUtils.isTabletDevice(App.getInstance())) {
            return isBlackTheme ? 2131361931 : 2131361932;
        } else {
            return isBlackTheme ? 2131361930 : 2131361929;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130903241, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ColorResolver.resolveColor(getContext(), R.attr.colorPrimary, 2131558555));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The navigation button closes this screen through finish.
                BasePreferenceFragment.this.finish();
            }
        });

        // A recreated instance also starts with pendingInit true, so populatePreferences still
        // runs once on the reused host.
        if (savedInstanceState == null) {
            pendingInit = true;
            settingsManager = new PreferenceHostFragment();
        } else {
            settingsManager = (PreferenceHostFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        }

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, settingsManager).commit();
            // Runs the commit now, so the host is attached before onStart calls
            // populatePreferences; otherwise addPreferencesFromResource could find no manager and
            // throw.
            getChildFragmentManager().executePendingTransactions();
        }

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The flag is cleared first so that later starts do not add the same preferences again.
        if (pendingInit) {
            pendingInit = false;
            populatePreferences();
        }
    }

    /**
     * Works only after onCreateView has assigned the toolbar.
     */
    public final void setTitle(int resId) {
        toolbar.setTitle(resId);
    }
}
