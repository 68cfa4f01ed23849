package ru.pelraro.instantmessanger.flat.summary;

import android.support.v4.app.Fragment;

/**
 * The profile screen.
 */
public class ProfileFragment extends Fragment {
}
