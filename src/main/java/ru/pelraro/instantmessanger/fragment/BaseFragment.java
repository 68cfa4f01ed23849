package ru.pelraro.instantmessanger.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * A screen shown as a fragment; finish takes it away.
 */
public class BaseFragment extends Fragment {
    /** The theme of the fragment's views; 0 keeps the activity's. */
    public int getTheme() {
        return 0;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return getTheme() == 0 ? inflater : inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getTheme()));
    }

    public void finish() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void setTarget(Fragment target) {
        setTargetFragment(target, 0);
    }
}
