/*
 * Drives sign-in as a small state machine: mode picks the path (password, phone, attaching a phone
 * or replacing the account), and step is the screen to show. Each action runs as a Task on the
 * network thread pool with a fresh WimNetwork. A failure sets error or errorText and calls
 * showRetry, and a success calls signedIn or done. signedIn writes the profile data, makes the
 * profile current in ProfileController and ends the flow. Fields are read and written by both the
 * UI thread and the network threads; only screen is volatile.
 */
package com.cyrevia.mobile.controller.account.flow;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cyrevia.mobile.controller.account.login.RegistrationStorage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.AttachPhoneRequest;
import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.request.NormalizePhoneRequest;
import ru.pelraro.jproto.wim.dto.request.ReplaceAccountRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionWithTokenRequest;
import ru.pelraro.jproto.wim.dto.request.ValidatePhoneRequest;
import ru.pelraro.jproto.wim.dto.response.AttachPhoneResponse;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.libverify.api.VerificationApi;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * The sign-in flow: login and password, or a phone number checked by libverify and an SMS code.
 * It signs in on the network threads, stores the profile and starts its session. The same steps
 * attach a phone number to the current profile, or sign in the account that replaces it.
 */
public class RegistrationController {
    /**
     * Every task's WimNetwork is built on this base together with the stored host alias.
     */
    static final String BASE_API_URL = "https://api.messenger.example/";

    public enum Mode {
        PASSWORD, PHONE, ATTACH_PHONE, REPLACE_ACCOUNT
    }

    /** The step the flow's screen shows. */
    public enum Step {
        LOGIN, PHONE, CODE
    }

    /** The flow's screen; called from the network threads. */
    public interface Screen {
        void showLoading();

        void hideLoading();

        void showRetry();

        void onStepCompleted();

        void onVerificationFailed(VerificationApi.FailReason reason);

        void done();
    }

    public RegistrationStorage.Preferences preferences;
    public boolean phoneNumberPreset;
    public FragmentManager fragmentManager;
    /**
     * The UI sets this; it is volatile so the network threads see the latest screen. It must be
     * set before any action runs, since every action calls it.
     */
    public volatile Screen screen;
    /**
     * After setPhoneNumber these are never null, because null is turned into an empty string.
     */
    public String countryCode = "";
    public String phoneNumber = "";
    /** The error text of the last failed step, or 0. */
    public int error;
    /** The server's text of the last refusal, shown when error is 0. */
    public String errorText;
    Context context;
    /**
     * True from setMode until a sign-in or a phone attachment ends with done; resumeFlow uses it
     * to keep a flow that is running.
     */
    private boolean flowActive;
    private Mode mode = Mode.PASSWORD;
    private Step step = Step.LOGIN;
    /**
     * msisdn holds the normalized number from requestCode and transId the validation id;
     * confirmCode and attachPhone send both, so requestCode must succeed first.
     */
    private String msisdn;
    private String transId;

    public boolean isFlowActive() {
        return flowActive;
    }

    public Step getStep() {
        return step;
    }

    public void beginFlow(boolean login) {
        // beginFlow always restarts the flow: step, error and errorText are reset even in the
        // middle of a flow.
        setMode(login ? Mode.PASSWORD : Mode.PHONE);
    }

    /** Signs in again; the phone flow keeps its step. */
    public void resumeFlow(boolean login) {
        // Example: after requestCode reached CODE, resumeFlow(false) leaves the flow on CODE; once
        // done has cleared flowActive, the same call starts again at PHONE.
        if (!flowActive) {
            beginFlow(login);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        flowActive = true;
        error = 0;
        errorText = null;
        // Example: ATTACH_PHONE starts at PHONE, while REPLACE_ACCOUNT starts at LOGIN like
        // PASSWORD.
        step = mode == Mode.PHONE || mode == Mode.ATTACH_PHONE ? Step.PHONE : Step.LOGIN;
    }

    public void setPhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode == null ? "" : countryCode;
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public void selectCountry(String code) {
        // No network call is made: the screen moves on as soon as the code is set, on the caller's
        // thread. Unlike setPhoneNumber, a null code is stored as it is.
        countryCode = code;
        screen.onStepCompleted();
    }

    public void login(final String login, final String password) {
        run(new Task() {
            @Override
            void run(WimNetwork network) throws IOException {
                // Runs on a network thread; a refused login and a refused session start give the
                // same wrong-password text.
                ClientLoginResponse response = network.execute(new ClientLoginRequest(login, password));
                if (!response.isOk()) {
                    fail(R.string.reg_error_wrong_password);
                    return;
                }
                network.session.token = response.getToken();
                // The session key is computed from the server's session secret and the password,
                // and the password itself is kept in no field.
                network.session.sessionKey = network.session.getRequestSigner().computeSignature(response.getSessionSecret(), password);
                // timeOffset is server seconds minus local seconds. Example: a host time of 1000
                // with a local clock at 990 s gives 10, which later requests add to local time.
                network.session.timeOffset = response.getHostTime() - System.currentTimeMillis() / 1000;
                // Replacing needs the new token and key before the new session starts; if the
                // server refuses, the task ends here, since replaceAccount has already called
                // fail.
                if (mode == Mode.REPLACE_ACCOUNT && !replaceAccount(network)) {
                    return;
                }
                // The session subscribes to presence, im and typing events and sends the corrected
                // time.
                StartSessionResponse session = network.execute(new StartSessionRequest(response.getToken(), App.getInstance().getAppDeviceId(),
                        App.getInstance().buildNumber, Arrays.asList("presence", "im", "typing"), Collections.<String>emptyList(), false,
                        Capabilities.CLIENT, System.currentTimeMillis() / 1000 + network.session.timeOffset));
                if (session.isOk()) {
                    signedIn(network, session);
                } else {
                    fail(R.string.reg_error_wrong_password);
                }
            }
        });
    }

    /** Normalizes the number, has libverify check it and asks the server for the SMS code. */
    public void requestCode() {
        run(new Task() {
            @Override
            void run(final WimNetwork network) throws IOException {
                // The request id is "r" plus the network's counter; a null msisdn means the server
                // could not normalize the number.
                msisdn = network.execute(new NormalizePhoneRequest(countryCode, phoneNumber, "r" + network.nextRequestId())).getMsisdn();
                if (msisdn == null) {
                    fail(R.string.reg_error_phone);
                    return;
                }
                // The array lets the listener pass an IOException out of the callback; it is
                // rethrown only if the listener ran before verify returned.
                final IOException[] failure = new IOException[1];
                VerificationApi.verify(msisdn, new VerificationApi.Listener() {
                    @Override
                    public void onVerified(String phone) {
                        try {
                            // The server issues the transId only after libverify confirms the
                            // number, and confirmCode sends it back with the code.
                            transId = network.execute(new ValidatePhoneRequest(phone, "r" + network.nextRequestId(),
                                    App.getInstance().getAppDeviceId(), "android", App.getInstance().versionName, false)).getTransId();
                            // The step moves to CODE before the screen is told, so onStepCompleted
                            // reads the new step.
                            step = Step.CODE;
                            error = 0;
                            screen.hideLoading();
                            screen.onStepCompleted();
                        } catch (IOException e) {
                            failure[0] = e;
                        }
                    }

                    @Override
                    public void onFailed(VerificationApi.FailReason reason) {
                        // A libverify failure sets no error and offers no retry; the screen gets
                        // the reason instead.
                        screen.hideLoading();
                        screen.onVerificationFailed(reason);
                    }
                });
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
        });
    }

    /** Signs in with the SMS code; the server starts the session too. */
    public void confirmCode(final String code) {
        run(new Task() {
            @Override
            void run(WimNetwork network) throws IOException {
                // Attaching uses the current profile's session instead of the fresh network, and
                // starts no new session.
                if (mode == Mode.ATTACH_PHONE) {
                    attachPhone(code);
                    return;
                }
                // One request checks the code and starts the session, so no separate login is
                // needed.
                StartSessionWithTokenResponse response = network.execute(new StartSessionWithTokenRequest(msisdn, transId, code,
                        App.getInstance().getAppDeviceId(), App.getInstance().buildNumber, Arrays.asList("presence", "im", "typing"),
                        Collections.<String>emptyList(), false, Capabilities.CLIENT));
                if (!response.isOk()) {
                    fail(R.string.reg_error_code);
                    return;
                }
                // The session key is taken from the login data as given, whereas the password path
                // computes it.
                network.session.token = response.getLoginData().getToken();
                network.session.sessionKey = response.getLoginData().getSessionKey();
                signedIn(network, response);
            }
        });
    }

    /**
     * Attaches the checked number to the current profile through its session; a wrong code gets
     * the screen's text, another refusal the server's.
     */
    private void attachPhone(String code) throws IOException {
        // Needs a current profile with a session; the request carries that profile's token.
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        WimNetwork session = profile.session.wimSession;
        AttachPhoneResponse response = session.execute(new AttachPhoneRequest(profile.profileData.token, msisdn, code,
                "r" + session.nextRequestId(), transId, App.getInstance().getServerTime() / 1000));
        if (!response.isOk()) {
            errorText = response.getStatusText();
            // Example: status 400 shows the wrong-code text; any other refusal sets error to 0, so
            // the screen shows errorText.
            fail(response.getStatusCode() == 400 ? R.string.reg_error_code : 0);
            return;
        }
        // The number stored is the normalized msisdn, not what the user typed; saveProfile writes
        // it on the database thread.
        profile.profileData.attachedPhone = msisdn;
        AppComponents.profileController.saveProfile(profile);
        flowActive = false;
        screen.done();
    }

    /**
     * Has the server give the current profile's phone to the account just signed in on the network
     * (the static account); the current session signs the URL that names the current account.
     */
    private boolean replaceAccount(WimNetwork network) throws IOException {
        // The request goes through the current profile's session but carries the new account's
        // token and key from the login.
        WimResponse response = AppComponents.profileController.getCurrentProfile().session.wimSession.execute(
                new ReplaceAccountRequest(network.session.token, network.session.sessionKey, App.getInstance().getServerTime() / 1000));
        if (!response.isOk()) {
            errorText = response.getStatusText();
            // An error of 0 makes the screen show the server's errorText.
            fail(0);
        }
        return response.isOk();
    }

    /**
     * Stores the text id, where 0 means errorText is shown, and asks the screen to offer a retry;
     * it is called from the network threads.
     */
    private void fail(int text) {
        error = text;
        screen.showRetry();
    }

    /** Stores the profile, makes it current and ends the flow. */
    private void signedIn(WimNetwork network, StartSessionResponse session) {
        // A known profile with this aimId has its stored data object updated in place; otherwise a
        // new row object is made.
        ICQProfile known = AppComponents.profileController.find(session.getAimId());
        IcqProfileData data = known == null ? new IcqProfileData() : known.profileData;
        data.profileId = session.getAimId();
        data.uin = session.getAimId();
        data.nickname = session.getFriendly();
        data.token = network.session.token;
        data.sessionKey = network.session.sessionKey;
        data.aimsid = session.getAimsid();
        data.fetchUrl = session.getFetchBaseURL();
        data.attachedPhone = session.getAttachedPhoneNumber();
        // A new ICQProfile is built over the data even when one already exists; addProfile later
        // drops the old object for this one.
        final ICQProfile profile = new ICQProfile(data);
        // The app-wide offset is worked out from the session timestamp in seconds, the same way
        // login works out its own offset.
        App.getInstance().setTimeOffset(session.getTs() - System.currentTimeMillis() / 1000);
        profile.setSignedIn(true);
        profile.setAutoConnect(true);
        App.getPrefs().setManualOfflineFlag(false);
        // Only a replacement reads the current profile, and it does so before addProfile makes the
        // new profile current.
        final ICQProfile replaced = mode == Mode.REPLACE_ACCOUNT ? AppComponents.profileController.getCurrentProfile() : null;
        if (replaced != null) {
            // The account takes the replaced profile's place, with its stored contacts; the
            // replaced one ends its session as signing out does, which stops its event fetching.
            AppComponents.profileController.profiles.remove(replaced);
            replaced.setStatus(StatusType.OfflineManual);
            // One storage task moves the contacts to the new profile and deletes the replaced
            // profile's row.
            ContactStorage.submitTask(new ContactStorage.SessionTask() {
                @Override
                public void call(DaoSession daoSession) {
                    ContactStorage.moveContactsToProfile(daoSession, replaced, profile);
                    daoSession.icqProfileDataDao.delete(replaced.profileData);
                }
            });
            try {
                // Blocks this network thread until the database thread has loaded the new
                // profile's contacts; a failure is only logged, and sign-in carries on.
                ThreadPool.getInstance().getDatabaseTasksThread().submit(profile::loadContacts).get();
            } catch (InterruptedException | ExecutionException e) {
                DebugUtils.logException(e);
            }
        }
        // addProfile stores the row, puts the profile first and tells the listeners; only after
        // that does the flow end.
        AppComponents.profileController.addProfile(profile);
        flowActive = false;
        screen.done();
    }

    private void run(final Task task) {
        // Errors are cleared and loading is shown on the caller's thread before the task is
        // queued.
        error = 0;
        errorText = null;
        screen.showLoading();
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each task gets its own WimNetwork, so login state in it lasts only for that
                    // task, except what signedIn and the fields copy out.
                    task.run(new WimNetwork(BASE_API_URL, App.getPrefs().getHostAlias()));
                } catch (IOException e) {
                    // Any IOException, including one rethrown from requestCode, shows the network
                    // error; other exceptions are not caught here.
                    error = R.string.reg_error_network;
                    screen.showRetry();
                }
            }
        });
    }

    /**
     * One step of the flow that may throw IOException, which run catches.
     */
    private abstract static class Task {
        abstract void run(WimNetwork network) throws IOException;
    }
}
