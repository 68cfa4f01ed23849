/*
 * Holds the callback that the buttons report to; the layout and click wiring come from
 * PreRegistrationView_.build. The callback must be set before the first tap.
 */
package com.cyrevia.mobile.registration.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The welcome view with the button that starts the sign-in and the one that signs in with a
 * password.
 */
public class PreRegistrationView extends FrameLayout {
    /** Hears the view's buttons. */
    public interface Callback {
        void onStartClicked();

        void onSignInClicked();
    }

    Callback callback;

    public PreRegistrationView(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
