/*
 * Inflates the post-registration layout into containerView and wires its next button to
 * accountFlowController.finishPostRegistration. Navigation waits for FlowEventHandler, which
 * reacts to any account-flow event by starting MainActivity and finishing. AccountListener
 * finishes the screen on sign-out. Registrations held in subscriptions are dropped in onDestroy.
 * The controller and view fields are not assigned here and must be filled before onPostCreate
 * runs.
 */
package com.cyrevia.mobile.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrevia.mobile.client.invite.InviteController;
import com.cyrevia.mobile.client.util.EventListeners;
import com.cyrevia.mobile.controller.ProfileController;
import com.cyrevia.mobile.controller.account.AccountController;
import com.cyrevia.mobile.controller.account.flow.AccountFlowController;
import com.cyrevia.mobile.controller.account.flow.AccountFlowEvent;

import ru.pelraro.event.listener.ListenerCollection;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The screen after the first sign-in; continuing finishes the account flow and opens the main screen.
 */
public class PostRegistrationActivity extends ChatActivity {
    ProfileController profileController;
    AccountController accountController;
    InviteController inviteController;
    AccountFlowController accountFlowController;
    /**
     * Created with the activity; onDestroy unregisters everything it holds.
     */
    final ListenerCollection subscriptions = new ListenerCollection();
    FrameLayout backgroundView;
    FrameLayout containerView;

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // attachToRoot is true, so the inflated views become children of containerView, and
        // reg_next is found through it.
        getLayoutInflater().inflate(R.layout.reg_post_registration, containerView, true);
        containerView.findViewById(R.id.reg_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The button does not navigate itself; the main screen opens only when the flow's
                // event reaches FlowEventHandler.
                accountFlowController.finishPostRegistration();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so a later profile or flow event cannot call finish or
        // startActivity on a destroyed screen.
        subscriptions.unregister();
        super.onDestroy();
    }

    /** Closes the screen when the profile signs out. */
    static final class AccountListener implements ProfileController.Listener {
        private final PostRegistrationActivity activity;

        AccountListener(PostRegistrationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProfileAdded(ICQProfile profile) {
        }

        @Override
        public void onSignOut(ICQProfile profile) {
            activity.finish();
        }
    }

    /** Opens the main screen when the flow is finished. */
    static final class FlowEventHandler implements EventListeners.Listener<AccountFlowEvent> {
        private final PostRegistrationActivity activity;

        FlowEventHandler(PostRegistrationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEvent(AccountFlowEvent event) {
            // The event is not inspected: any account-flow event leads to the main screen.
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
