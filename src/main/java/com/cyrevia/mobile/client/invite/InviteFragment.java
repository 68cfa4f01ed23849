package com.cyrevia.mobile.client.invite;

import android.support.v4.app.Fragment;

/**
 * The screen that invites friends to the app.
 */
public class InviteFragment extends Fragment {
}
