/*
 * Acts as the RegistrationController's Screen. onCreate hands the controller this screen and the
 * fragment manager, and the controller calls back for loading, retry, completed steps,
 * verification failure and done. showCurrentStep rebuilds the container for the controller's step,
 * shows its stored error and wires the next button to requestCode, confirmCode or login. done
 * chooses the next screen from the sign-in state and stepType, then always finishes. Sign-in is
 * not required to open it.
 */
package com.cyrevia.mobile.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrevia.mobile.controller.account.flow.RegistrationController;
import com.cyrevia.mobile.controller.user.state.UserController;
import com.cyrevia.mobile.widget.PhoneNumber;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.libverify.api.VerificationApi;

/**
 * The sign-in screen: shows the flow's current step and what the flow reports.
 */
public class RegistrationActivity extends ChatActivity implements RegistrationController.Screen {
    /** Why the screen is opened. */
    public enum Type {
        Registration, Login, Relogin, Phone, AttachPhone, ReplaceAccount
    }

    RegistrationController registrationController;
    UserController userController;
    String countryCode;
    String phoneNumber;
    /**
     * Starts as Login; done compares it only against AttachPhone.
     */
    Type stepType = Type.Login;
    boolean stepHandled;
    FrameLayout containerView;
    FrameLayout backgroundView;

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only when the activity is recreated, so this is false on
        // a fresh start.
        stepHandled = savedInstanceState != null;
        // Set after super.onCreate so that the fragment manager is ready; the controller then
        // calls back into this screen.
        registrationController.screen = this;
        registrationController.fragmentManager = getSupportFragmentManager();
    }

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    static void setupBackground(FrameLayout backgroundView) {
        backgroundView.setBackgroundResource(R.color.reg_background);
    }

    /** Puts the view of the flow's step into the container, with the step's last error. */
    void showCurrentStep() {
        // Every rebuild discards the old view, including anything typed into it.
        containerView.removeAllViews();
        final RegistrationController.Step step = registrationController.getStep();
        // Any step other than LOGIN or PHONE, CODE included, gets reg_code. The view is inflated
        // unattached and added explicitly.
        View view = getLayoutInflater().inflate(step == RegistrationController.Step.LOGIN ? R.layout.reg_login
                : step == RegistrationController.Step.PHONE ? R.layout.reg_phone : R.layout.reg_code, containerView, false);
        containerView.addView(view);
        final TextView error = view.findViewById(R.id.reg_error);
        // error holds a string resource id, with 0 meaning none; only then is errorText used. If
        // neither is set, the layout's own text stays.
        if (registrationController.error != 0) {
            error.setText(registrationController.error);
        } else if (registrationController.errorText != null) {
            error.setText(registrationController.errorText);
        }
        // Each lookup is null when the inflated layout lacks that id. Only phone is null-checked;
        // first and password are read only in the CODE and LOGIN branches.
        final EditText first = view.findViewById(R.id.reg_first);
        final EditText password = view.findViewById(R.id.reg_password);
        final PhoneNumber phone = view.findViewById(R.id.reg_phone_number);
        if (phone != null) {
            phone.bind(registrationController);
        }
        view.findViewById(R.id.reg_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // step was captured when the view was inflated, so a click acts on the step shown.
                if (step == RegistrationController.Step.PHONE) {
                    registrationController.requestCode();
                } else if (step == RegistrationController.Step.CODE) {
                    registrationController.confirmCode(first.getText().toString());
                } else if (first.length() == 0 || password.length() == 0) {
                    registrationController.error = R.string.reg_error_empty_password;
                    error.setText(R.string.reg_error_empty_password);
                } else {
                    registrationController.login(first.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    @Override
    public void showLoading() {
        showProgress(R.string.reg_loading);
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    /**
     * Rebuilds the step's view so that an error just stored in the controller is shown.
     */
    @Override
    public void showRetry() {
        hideProgress();
        showCurrentStep();
    }

    @Override
    public void onStepCompleted() {
        showCurrentStep();
    }

    @Override
    public void onVerificationFailed(VerificationApi.FailReason reason) {
        // Stored before showRetry, because the rebuild reads it.
        registrationController.error = R.string.reg_error_phone;
        showRetry();
    }

    /**
     * Ends the screen; signed in, post-registration comes next unless it was finished before. An
     * attached phone goes back to the screen that asked for it, and the views of the account's
     * links hear of it.
     */
    @Override
    public void done() {
        hideProgress();
        setResult(RESULT_OK);
        // With stepType Login and the user logged in, a false preference opens
        // PostRegistrationActivity_ and a true one opens MainActivity. AttachPhone opens nothing
        // and only notifies accountsChanged before finish returns RESULT_OK.
        if (stepType != Type.AttachPhone && AppComponents.profileController.isLoggedIn()) {
            // Defaults to false, so a preference that was never written leads to
            // post-registration.
            boolean postFinished = registrationController.preferences.booleanField("postRegistrationFinished", false).get();
            startActivity(new Intent(this, postFinished ? MainActivity.class : PostRegistrationActivity_.class));
        }
        if (stepType == Type.AttachPhone) {
            AppComponents.accountController.accountsChanged();
        }
        finish();
    }
}
