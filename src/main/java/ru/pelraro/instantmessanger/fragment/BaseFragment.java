/*
 * finish pops the back stack up to and including the entry kept in backStackEntry, or else removes
 * the fragment directly. A non-zero getTheme wraps the fragment's layout inflater in that theme.
 */
package ru.pelraro.instantmessanger.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * A screen shown as a fragment; finish takes it away, popping the back stack entry that showing
 * it pushed.
 */
public class BaseFragment extends Fragment {
    /** The back stack entry that showing it pushed, else -1. */
    public int backStackEntry = -1;

    /** The theme of the fragment's views; 0 keeps the activity's. */
    public int getTheme() {
        return 0;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // A non-zero theme clones the inflater over a ContextThemeWrapper of the activity, so only
        // this fragment's views take the theme.
        return getTheme() == 0 ? inflater : inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getTheme()));
    }

    public void finish() {
        // On the back stack it keeps its fragment manager while a screen shown over it replaces
        // it; popping its entry closes that screen too.
        if (backStackEntry >= 0 && getFragmentManager() != null) {
            getFragmentManager().popBackStack(backStackEntry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Reset so a second finish does not pop by a stale entry id.
            backStackEntry = -1;
        } else if (isAdded()) {
            // commitAllowingStateLoss lets finish run after the activity has saved its state,
            // where commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void setTarget(Fragment target) {
        setTargetFragment(target, 0);
    }
}
