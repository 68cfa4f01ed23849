/*
 * Hosts a platform PreferenceScreen inside a support Fragment without using PreferenceFragment.
 * onCreate makes a PreferenceManager. onActivityCreated binds the screen to the layout's list if
 * havePreferences is set, then sets initDone. A main-looper handler binds again when it receives
 * message 1, and binding reaches the screen through PreferenceManagerHelper.
 */
package ru.pelraro.widget.preference;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.R;

/**
 * Shows a platform preference screen in a list inside a support fragment; message 1 on the
 * handler binds the screen to the list.
 */
public class PreferenceHostFragment extends Fragment {
    public PreferenceManager preferenceManager;
    public boolean havePreferences;
    public boolean initDone;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_host, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDone becomes true only after this first bind attempt, whether or not it bound
        // anything.
        if (havePreferences) {
            bindPreferences();
        }
        initDone = true;
    }

    private void bindPreferences() {
        PreferenceScreen screen = PreferenceManagerHelper.getPreferenceScreen(preferenceManager);
        // Does nothing when no screen is set yet or the view is gone, so a message that arrives
        // late has no effect.
        if (screen != null && getView() != null) {
            screen.bind(getView().findViewById(android.R.id.list));
        }
    }
}
