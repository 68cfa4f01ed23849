package ru.pelraro.instantmessanger.flat.location;

import android.support.v4.app.Fragment;

/**
 * The screen that shares the user's location with a contact.
 */
public class ShareLocationFragment extends Fragment {
}
