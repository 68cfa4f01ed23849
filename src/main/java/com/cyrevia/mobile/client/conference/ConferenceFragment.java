/*
 * Hands out a builder whose public bundle receives the screen's arguments.
 */
package com.cyrevia.mobile.client.conference;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Screen of a conference, named by the "conferenceId" argument.
 */
public class ConferenceFragment extends Fragment {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Holds arguments only; it makes no fragment itself.
         */
        public final Bundle args = new Bundle();
    }
}
