/*
 * Coordinates the accounts linked to the current profile. It starts phone attachment in
 * RegistrationActivity, and it runs the Facebook link while reporting progress to AccountListener
 * subscribers. It also passes on profile additions and sign-outs from the profile controller. The
 * profile is always read from AppComponents.profileController at call time, so nothing is cached
 * here. getInstance creates one AccountController_, whichever thread asks first.
 */
package com.cyrevia.mobile.controller.account;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cyrevia.mobile.controller.ProfileController;
import com.cyrevia.mobile.registration.RegistrationActivity;
import com.cyrevia.mobile.registration.RegistrationActivity_;

import ru.pelraro.core.AppComponents;
import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.ConnectResult;
import ru.pelraro.instantmessanger.flat.facebook.FacebookImport;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.FacebookUtils;

/**
 * The account of the current profile.
 */
public class AccountController {
    private static AccountController instance;

    /**
     * The loader thread passes true, the UI thread false; the instance is the same.
     */
    public static synchronized AccountController getInstance(Context context, boolean fromLoader) {
        // The flag has no effect: both callers get the same object, made under the class lock.
        if (instance == null) {
            instance = new AccountController_();
        }
        return instance;
    }

    private final ListenerSupport<AccountListener> accountListeners = new SimpleListenerSupport<>(AccountListener.class);

    /** The listener hears of the account's links until the subscription is undone. */
    public Subscription addListener(AccountListener listener) {
        return accountListeners.addListener(listener);
    }

    /** Tells the listeners that the links of the account changed. */
    public void accountsChanged() {
        // The call goes through the listener support's notifier to every subscribed
        // AccountListener.
        accountListeners.notifier().onAccountsChanged();
    }

    /** Starts the screens that attach a phone number to the account. */
    public void attachPhone(Activity activity) {
        // A negative request code means no result comes back to the activity.
        RegistrationActivity_.createIntentBuilder(activity).withType(RegistrationActivity.Type.AttachPhone).startForResult(-1);
    }

    /**
     * Links Facebook: signs in there when needed, then the token goes to the app's server.
     */
    public void attachFacebook(FragmentActivity activity) {
        // The profile is captured now, so the token is sent for the profile that was current when
        // the link started, even if the current profile changes while the dialog is open.
        final ICQProfile profile = getProfile();
        FacebookUtils.showImportDialog(activity.getSupportFragmentManager(), new FacebookImport.ImportListener() {
            @Override
            public void onFacebookLoggedIn() {
                accountListeners.notifier().onUpdateStarted();
                FacebookUtils.sendTokenToIcq(profile, new Callback<ConnectResult>() {
                    @Override
                    public void onResult(ConnectResult result) {
                        // Any result other than COMPLETE counts as a failure and leaves the
                        // profile unchanged.
                        if (result == ConnectResult.COMPLETE) {
                            // The flag set here is what AccountRules.isFacebookLinked reads;
                            // saveProfile then stores it on the database thread.
                            profile.markFacebookContactsImported();
                            AppComponents.profileController.saveProfile(profile);
                            accountListeners.notifier().onUpdateFinished();
                        } else {
                            accountListeners.notifier().onUpdateFailed();
                        }
                    }
                });
            }

            @Override
            public void onDismiss() {
                accountListeners.notifier().onUpdateFailed();
            }
        });
    }

    public ICQProfile getProfile() {
        return AppComponents.profileController.getCurrentProfile();
    }

    /** The listener hears of profiles added and signed out until the subscription is undone. */
    public Subscription subscribe(final ProfileController.Listener listener) {
        // The listener is registered on the profile controller itself; the returned subscription
        // is how this class lets callers remove it.
        AppComponents.profileController.addListener(listener);
        return new Subscription() {
            @Override
            public void unregister() {
                AppComponents.profileController.removeListener(listener);
            }
        };
    }

    /**
     * Told of changes of the accounts linked to the profile.
     */
    public interface AccountListener {
        void onAccountsChanged();

        /**
         * attachFacebook sends onUpdateStarted after the Facebook sign-in, then onUpdateFinished
         * or onUpdateFailed when the server answers; a dismissed dialog sends onUpdateFailed
         * alone.
         */
        void onUpdateStarted();

        void onUpdateFinished();

        void onUpdateFailed();
    }
}
