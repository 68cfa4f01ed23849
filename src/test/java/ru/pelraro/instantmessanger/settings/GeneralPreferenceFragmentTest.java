/*
 * Drives the general settings screen, opened from MainActivity's drawer, under Robolectric. It
 * covers the theme choice and the attach-phone and replace-account rows, only one of which shows
 * depending on the profile's attached phone. It also covers the Facebook import and the
 * registration flows against StandInServer. Tests put one profile in place, open the preference
 * list, tap rows by key and build the started RegistrationActivity_ from its intent. @After clears
 * the access token, the profile list and the stored profile rows.
 */
package ru.pelraro.instantmessanger.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevia.mobile.registration.RegistrationActivity;
import com.cyrevia.mobile.registration.RegistrationActivity_;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.AttachPhoneRequest;
import ru.pelraro.jproto.wim.dto.request.GetPresenceRequest;
import ru.pelraro.jproto.wim.dto.request.ValidatePhoneRequest;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The general settings, shown over the launcher as the preferences screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralPreferenceFragmentTest {
    /**
     * open() assigns both fields, so they refer to the most recently opened screen.
     */
    private ActivityController<MainActivity> controller;
    private GeneralPreferenceFragment settings;

    @After
    public void signOut() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        AppComponents.profileController.profiles.clear();
        // After the profile saves queued on the database thread.
        FutureTask<Void> forget = new FutureTask<>(() -> DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll(), null);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(forget);
        forget.get();
    }

    /**
     * Replaces the profile list with a single signed-in profile. A null attachedPhone shows the
     * attach row, and a number shows the replace row.
     */
    private static IcqProfileData signIn(String attachedPhone) {
        IcqProfileData data = new IcqProfileData();
        data.profileId = data.uin = "100300";
        data.aimsid = "aimsid-100300";
        data.attachedPhone = attachedPhone;
        ICQProfile profile = new ICQProfile(data);
        profile.setSignedIn(true);
        AppComponents.profileController.profiles.clear();
        AppComponents.profileController.profiles.add(profile);
        return data;
    }

    /** Opens the settings from the main drawer's row. */
    private ListView open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_drawer_settings).performClick();
        // Idling the main looper runs the fragment change posted by the drawer tap before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        settings = (GeneralPreferenceFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (ListView) settings.getView().findViewById(android.R.id.list);
    }

    /** The registration screen the tapped setting starts. */
    private RegistrationActivity_ start(ListView list, String key) {
        click(list, key);
        // The registration activity is built from the intent the settings started, so it receives
        // that intent's extras, such as the type.
        return Robolectric.buildActivity(RegistrationActivity_.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills the field, then presses the registration screen's next button.
     */
    private static void next(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.reg_next).performClick();
    }

    private static String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.reg_error)).getText().toString();
    }

    /** Attaches the number to the session's account as the attach screens do. */
    private static void attachOnServer(WimNetwork session, StandInServer server, String msisdn) throws Exception {
        // Validation returns the transaction id, and the attach request needs it together with the
        // SMS code the server issued for that number.
        String transId = session.execute(new ValidatePhoneRequest(msisdn, "r1", "device", "android", "1", false)).getTransId();
        assertTrue(session.execute(new AttachPhoneRequest(session.session.token, msisdn, server.getSmsCode(msisdn), "r2", transId, 0)).isOk());
    }

    /** True while the profile's event thread runs. */
    private static boolean fetching(String uin) {
        // Looks for a live thread named "fetch-" plus the uin.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("fetch-" + uin));
    }

    /**
     * Taps the row whose preference key matches, with no view. If no row carries the key, it
     * throws an AssertionError naming that key.
     */
    private static void click(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void themeChoiceIsStoredAndRecreatesTheScreen() {
        signIn(null);
        ListView list = open();
        assertEquals("Blue", settings.findPreference("prefs_ui_theme").getSummary());
        MainActivity before = controller.get();
        click(list, "prefs_ui_theme");
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second theme in the list is picked, and it is stored as "dark".
        themes.getListView().performItemClick(null, 1, 1);
        // The preference dismisses its dialog through a post to the dialog's window, which
        // Robolectric never attaches.
        themes.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("dark", App.getPrefs().getUiTheme());
        // The controller now returns a new activity, so choosing the theme recreated the screen.
        assertNotSame(before, controller.get());
        View restored = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(2131361930, ((ContextThemeWrapper) restored.getContext()).getThemeResId());
    }

    @Test
    public void attachPhoneAndReplaceAccountStartRegistrationInTheirModes() {
        signIn(null);
        click(open(), "preference_attach_phone");
        // Without a phone only the attach row exists, and it starts registration in AttachPhone
        // mode.
        assertNull(settings.findPreference("preference_replace_account"));
        Intent attach = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RegistrationActivity_.class.getName(), attach.getComponent().getClassName());
        assertEquals(RegistrationActivity.Type.AttachPhone, attach.getSerializableExtra("type"));

        signIn("79001234567");
        click(open(), "preference_replace_account");
        assertNull(settings.findPreference("preference_attach_phone"));
        Intent replace = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RegistrationActivity.Type.ReplaceAccount, replace.getSerializableExtra("type"));
        // Pending transactions run first, so isAdded reflects the settings fragment being removed
        // after the replace row is tapped.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertFalse(settings.isAdded());
    }

    @Test
    public void facebookImportRunsTheStandInLoginAndSendsTheToken() throws Exception {
        final StandInServer server = new StandInServer();
        server.start();
        try {
            String aimId = server.createAccount("fay", "pw");
            final ICQProfile profile = SignedIn.profile(server, "fay");
            click(open(), "preference_facebook");

            // The stand-in signs in and reports back to the headless import fragment, as the
            // sign-in screen's result would.
            AccessToken.setCurrentAccessToken(new AccessToken("fb-token-7", "100000001", "77", Arrays.asList("public_profile", "user_photos")));
            // The import fragment is found by tag and given a successful result. The test then
            // waits until the Facebook row disappears and checks the server kept the token and the
            // profile got FB_CONTACTS_IMPORTED.
            controller.get().getSupportFragmentManager().findFragmentByTag("TAG_FACEBOOK_IMPORT")
                    .onActivityResult(64206, Activity.RESULT_OK, null);
            SignedIn.waitFor(() -> settings.findPreference("preference_facebook") == null);
            assertEquals("fb-token-7", server.getFacebookToken(aimId));
            assertEquals(true, profile.hasFlag(ProfileFlag.FB_CONTACTS_IMPORTED));
        } finally {
            server.stop();
        }
    }

    @Test
    public void attachPhoneTakesTheNumberAndTheCodeThenSettingsOfferReplaceAccount() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            server.createAccount("ann", "pw");
            server.createAccount("zoe", "pw");
            attachOnServer(SignedIn.session(server, "zoe"), server, "79005550101");
            ICQProfile profile = SignedIn.profile(server, "ann");
            ListView list = open();
            // A number attached to another account is refused with the server's text.
            final RegistrationActivity_ taken = start(list, "preference_attach_phone");
            next(taken, R.id.reg_phone_edit, "+79005550101");
            SignedIn.waitFor(() -> taken.findViewById(R.id.reg_phone_edit) == null);
            next(taken, R.id.reg_first, server.getSmsCode("79005550101"));
            SignedIn.waitFor(() -> "Phone number is attached to another account".equals(error(taken)));

            final RegistrationActivity_ attach = start(list, "preference_attach_phone");
            next(attach, R.id.reg_phone_edit, "+79005550102");
            SignedIn.waitFor(() -> attach.findViewById(R.id.reg_phone_edit) == null);
            // A wrong code shows reg_error_code. The right code then finishes the screen with
            // RESULT_OK, starts nothing further and stores the number without its plus sign.
            next(attach, R.id.reg_first, "000000");
            SignedIn.waitFor(() -> attach.getString(R.string.reg_error_code).equals(error(attach)));
            next(attach, R.id.reg_first, server.getSmsCode("79005550102"));
            SignedIn.waitFor(attach::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
            assertNull(shadowOf(attach).getNextStartedActivity());
            assertEquals("79005550102", profile.profileData.attachedPhone);

            // Reopened settings now offer replacing the account instead of attaching a phone.
            open();
            assertNull(settings.findPreference("preference_attach_phone"));
            assertNotNull(settings.findPreference("preference_replace_account"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void replaceAccountGivesThePhoneAndTheStoredContactsToTheAccountSignedInOnTheForm() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            server.createAccount("ada", "pw");
            server.createAccount("bert", "secret");
            server.createAccount("dora", "pw");
            ICQProfile ada = SignedIn.profile(server, "ada");
            // The phone is attached both on the server and in ada's local data, and a contact is
            // stored, so the replacement can be checked to carry both.
            attachOnServer(ada.session.wimSession, server, "79005550103");
            ada.profileData.attachedPhone = "79005550103";
            AppComponents.profileController.addProfile(ada);
            ContactStorage.saveContact(ada.findOrCreateContact("cody", "Cody", true));

            ListView list = open();
            // The test waits for ada's event thread before starting, so its later stop shows the
            // session was ended.
            SignedIn.waitFor(() -> fetching("ada"));
            final RegistrationActivity_ replace = start(list, "preference_replace_account");
            ((EditText) replace.findViewById(R.id.reg_first)).setText("bert");
            next(replace, R.id.reg_password, "wrong");
            SignedIn.waitFor(() -> replace.getString(R.string.reg_error_wrong_password).equals(error(replace)));
            // The retry shows the form anew.
            ((EditText) replace.findViewById(R.id.reg_first)).setText("bert");
            next(replace, R.id.reg_password, "secret");
            SignedIn.waitFor(replace::isFinishing);

            // Only bert's profile remains, and it holds the moved phone and ada's stored contact
            // "Cody".
            assertEquals(1, AppComponents.profileController.profiles.size());
            assertEquals("bert", AppComponents.profileController.getCurrentProfile().uin);
            // The server moved the phone: bert's session reports it.
            assertEquals("79005550103", AppComponents.profileController.getCurrentProfile().profileData.attachedPhone);
            assertEquals("Cody", AppComponents.profileController.getCurrentProfile().findContact("cody").getName());

            // ada ended its session as signing out does: others see it offline, its aimsid is
            // refused and its events are no longer fetched.
            WimNetwork dora = SignedIn.session(server, "dora");
            SignedIn.waitFor(() -> "offline".equals(dora.execute(new GetPresenceRequest("ada")).getFirst().getState()));
            assertFalse(ada.session.wimSession.execute(new GetPresenceRequest("dora")).isOk());
            SignedIn.waitFor(() -> !fetching("ada"));
        } finally {
            server.stop();
        }
    }
}
