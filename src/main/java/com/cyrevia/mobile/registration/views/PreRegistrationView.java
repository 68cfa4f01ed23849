package com.cyrevia.mobile.registration.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The welcome view with the button that starts the sign-in.
 */
public class PreRegistrationView extends FrameLayout {
    /** Hears the view's button. */
    public interface Callback {
        void onStartClicked();
    }

    Callback callback;

    public PreRegistrationView(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
