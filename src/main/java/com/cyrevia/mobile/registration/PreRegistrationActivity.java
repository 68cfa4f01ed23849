/*
 * Opens without sign-in and routes the pre-registration view's two buttons through ViewCallback to
 * the presenter. start begins the registration flow, and sign-in opens the login. presenter and
 * containerView are not assigned in this class.
 */
package com.cyrevia.mobile.registration;

import android.view.View;
import android.widget.FrameLayout;

import com.cyrevia.mobile.registration.views.PreRegistrationView;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;

/**
 * The first screen with no profile: its buttons start the sign-in flow by phone or by password.
 */
public class PreRegistrationActivity extends ChatActivity {
    PreRegistrationPresenter presenter;
    FrameLayout containerView;

    @Override
    public boolean requiresLogin() {
        return false;
    }

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /** Passes the view's buttons on to the presenter. */
    static final class ViewCallback implements PreRegistrationView.Callback {
        private final PreRegistrationActivity activity;

        ViewCallback(PreRegistrationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStartClicked() {
            // The presenter is read at click time, so it must be set before either button is
            // pressed.
            activity.presenter.start(activity);
        }

        @Override
        public void onSignInClicked() {
            activity.presenter.signIn(activity);
        }
    }
}
