package com.cyrevia.mobile.registration;

import android.view.View;
import android.widget.FrameLayout;

import com.cyrevia.mobile.registration.views.PreRegistrationView;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;

/**
 * The first screen with no profile: its button starts the sign-in flow.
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

    /** Passes the view's button on to the presenter. */
    static final class ViewCallback implements PreRegistrationView.Callback {
        private final PreRegistrationActivity activity;

        ViewCallback(PreRegistrationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStartClicked() {
            activity.presenter.start(activity);
        }
    }
}
