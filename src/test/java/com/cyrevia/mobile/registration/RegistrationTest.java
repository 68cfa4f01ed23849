package com.cyrevia.mobile.registration;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.CountriesXmlParser;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.SelectCountryFragment;
import ru.pelraro.jproto.wim.dto.request.GetBuddyListRequest;
import stubserver.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in jobs: from the first start through the registration screens to a stored, started profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The server is static and lives for the whole class, so accounts created by one test stay on
     * it; each test therefore uses its own logins.
     */
    private static StandInServer server;
    private App app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the alias is in place before any activity talks to the
        // server.
        App.getPrefs().edit().putString("host_alias", server.getAlias()).commit();
        // Both the in-memory list and the stored rows are cleared, because app.onCreate reloads
        // profiles from the rows, as the restart tests do.
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
    }

    @After
    public void forgetProfiles() {
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop waits at most 800 × 10 ms, about eight seconds, and drains the main looper each
        // round so answers posted there arrive.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static RegistrationActivity_ open(Intent intent) {
        return Robolectric.buildActivity(RegistrationActivity_.class, intent).setup().get();
    }

    private Intent intent(RegistrationActivity.Type type) {
        return RegistrationActivity_.createIntentBuilder(app).withType(type).get();
    }

    /**
     * reg_first holds the login on the password screen and the SMS code on the code screen; pass a
     * null password for screens without reg_password.
     */
    private static void next(Activity activity, String first, String password) {
        ((EditText) activity.findViewById(R.id.reg_first)).setText(first);
        if (password != null) {
            ((EditText) activity.findViewById(R.id.reg_password)).setText(password);
        }
        activity.findViewById(R.id.reg_next).performClick();
    }

    private static String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.reg_error)).getText().toString();
    }

    private void signIn(String login, String password) throws InterruptedException {
        // The account is created on the server first, so the Login flow below can succeed.
        server.createAccount(login, password);
        final RegistrationActivity_ activity = open(intent(RegistrationActivity.Type.Login));
        next(activity, login, password);
        // The screen finishes only after the server accepts the credentials and the profile is
        // stored.
        waitFor(activity::isFinishing);
        // This takes the intent the finished screen started off Robolectric's queue of started
        // activities, so a later getNextStartedActivity in the caller sees only what comes after.
        shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartLeadsToPreRegistrationWhoseButtonOpensRegistration() {
        // With no profile, the main screen finishes at once and hands over to pre-registration.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent pre = shadowOf(main).getNextStartedActivity();
        assertEquals(PreRegistrationActivity_.class.getName(), pre.getComponent().getClassName());

        PreRegistrationActivity_ preActivity = Robolectric.buildActivity(PreRegistrationActivity_.class, pre).setup().get();
        preActivity.findViewById(R.id.reg_start).performClick();
        Intent registration = shadowOf(preActivity).getNextStartedActivity();
        // The start button asks for the Registration type under the "type" extra.
        assertEquals(RegistrationActivity.Type.Registration, registration.getSerializableExtra("type"));
        RegistrationActivity_ activity = open(registration);
        assertFalse(activity.isFinishing());
        // Registration opens at phone-number entry.
        assertNotNull(activity.findViewById(R.id.reg_phone_number));
    }

    @Test
    public void passwordSignInStoresTheProfileStartsTheSessionAndOpensPostRegistration() throws Exception {
        server.createAccount("reg_ann", "save%41s");
        // The server's clock runs 3600 s ahead; later this appears as 3,600,000 ms in
        // getServerTime.
        server.setClockOffset(3600);
        // The pre-registration screen's second button opens the password sign-in.
        PreRegistrationActivity_ pre = Robolectric.buildActivity(PreRegistrationActivity_.class).setup().get();
        pre.findViewById(R.id.reg_sign_in).performClick();
        Intent login = shadowOf(pre).getNextStartedActivity();
        assertEquals(RegistrationActivity.Type.Login, login.getSerializableExtra("type"));
        final RegistrationActivity_ activity = open(login);
        // An empty password is rejected before any request, so the error is checked without
        // waiting.
        next(activity, "reg_ann", "");
        assertEquals(app.getString(R.string.reg_error_empty_password), error(activity));

        next(activity, "reg_ann", "wrong");
        // A wrong password is rejected by the server, so its error arrives asynchronously.
        waitFor(() -> app.getString(R.string.reg_error_wrong_password).equals(error(activity)));
        assertFalse(activity.isFinishing());
        assertFalse(AppComponents.profileController.isLoggedIn());

        next(activity, "reg_ann", "save%41s");
        waitFor(activity::isFinishing);
        assertTrue(AppComponents.profileController.isLoggedIn());
        // The app's clock follows the server's from the sign-in on.
        assertEquals(System.currentTimeMillis() + 3600000, app.getServerTime(), 5000);
        assertEquals("reg_ann", AppComponents.profileController.getCurrentProfile().uin);
        // The stored row for the current profile must carry a session key, so the session outlasts
        // a restart.
        IcqProfileData row = (IcqProfileData) DaoSessionProvider.Holder.get().icqProfileDataDao.load(
                AppComponents.profileController.getCurrentProfile().profileData.id);
        assertNotNull(row.sessionKey);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostRegistrationActivity_.class.getName(), post.getComponent().getClassName());
        PostRegistrationActivity_ postActivity = Robolectric.buildActivity(PostRegistrationActivity_.class, post).setup().get();
        postActivity.findViewById(R.id.reg_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(postActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(postActivity.isFinishing());
    }

    @Test
    public void phoneSignInTakesTheCountryFromTheListThenTheSmsCode() throws Exception {
        // The country list loads in the background; the index search below needs it filled.
        waitFor(() -> !CountriesXmlParser.countries.isEmpty());
        // The Phone type opens with country code 1 and number 5550100 already filled in.
        final RegistrationActivity_ activity = open(intent(RegistrationActivity.Type.Phone)
                .putExtra("countryCode", "1").putExtra("phoneNumber", "5550100"));
        activity.findViewById(R.id.reg_country).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((SelectCountryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectCountryFragment.class.getName())).getDialog();
        int index = 0;
        // A linear search for code "7"; the list must contain that code, or get() throws once the
        // index passes the end.
        while (!CountriesXmlParser.countries.get(index).code.equals("7")) {
            index++;
        }
        // The item is clicked with no view, using the index as both position and id.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(getMainLooper()).idle();
        // Picking a country replaces the code but keeps the number already typed.
        assertEquals("+7", ((TextView) activity.findViewById(R.id.reg_country_code)).getText().toString());
        assertEquals("5550100", ((EditText) activity.findViewById(R.id.reg_phone_edit)).getText().toString());

        activity.findViewById(R.id.reg_next).performClick();
        // The code screen is the one that has reg_first but no password field.
        waitFor(() -> activity.findViewById(R.id.reg_password) == null && activity.findViewById(R.id.reg_first) != null);
        next(activity, "000000", null);
        // The wrong code "000000" must show the code error without finishing.
        waitFor(() -> app.getString(R.string.reg_error_code).equals(error(activity)));
        // The server keeps the code it sent for the full number, country code 7 followed by
        // 5550100.
        next(activity, server.getSmsCode("75550100"), null);
        waitFor(activity::isFinishing);
        assertTrue(AppComponents.profileController.isLoggedIn());
        // The profile records the full number, 75550100, as its attached phone.
        assertEquals("75550100", AppComponents.profileController.getCurrentProfile().profileData.attachedPhone);
    }

    @Test
    public void nextStartLoadsTheStoredProfileSignedInWithoutRegistration() throws Exception {
        signIn("reg_ben", "pw");
        // Only the in-memory list is cleared; the stored row stays, so onCreate must restore the
        // profile from it.
        AppComponents.profileController.profiles.clear();
        // The server's clock now runs two hours behind, which the restored session has to pick up.
        server.setClockOffset(-7200);
        app.onCreate();

        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        assertEquals("reg_ben", profile.uin);
        assertTrue(AppComponents.profileController.isLoggedIn());
        // The restored session answers a real request without a new sign-in.
        assertTrue(profile.session.wimSession.execute(new GetBuddyListRequest()).isOk());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // A signed-in start keeps the main screen open and starts no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The stored profile's session follows the server's clock once it fetches.
        waitFor(() -> Math.abs(System.currentTimeMillis() - 7200000 - app.getServerTime()) < 5000);
    }

    @Test
    public void chooseAccountFromTheDrawerMakesTheChosenCurrentASignedOutOneLeadingToSignIn() throws Exception {
        // This profile has no aimsid, so it stays signed out; the chained assignment gives
        // profileId, uin and nickname the same value.
        IcqProfileData data = new IcqProfileData();
        data.profileId = data.uin = data.nickname = "reg_first";
        AppComponents.profileController.addProfile(new ICQProfile(data));
        // The second account is signed in through the Login flow and becomes current.
        signIn("reg_second", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_drawer_accounts).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        ChooseAccountActivity_ activity = Robolectric.buildActivity(ChooseAccountActivity_.class, choose).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reg_accounts);
        // Both accounts are listed; the signed-out one is in row 1.
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("reg_first"));

        // The signed-out account leads to the sign-in screens, the main screen giving way.
        list.getChildAt(1).performClick();
        // Clicking the row makes that account current before anything else is started.
        assertEquals("reg_first", AppComponents.profileController.getCurrentProfile().uin);
        assertTrue(activity.isFinishing());
        // The chooser returns RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreRegistrationActivity_.class.getName(), signIn.getComponent().getClassName());
        // The sign-in intent sets FLAG_ACTIVITY_CLEAR_TASK, which closes the main screen below it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The signed-in one is only made current, and the choice outlasts a restart, though the
        // stored rows come in another order.
        activity = Robolectric.buildActivity(ChooseAccountActivity_.class, choose).setup().get();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.reg_accounts)).getChildAt(0).performClick();
        // The signed-in account starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppComponents.profileController.profiles.clear();
        // A restart reloads from the stored rows with the in-memory list emptied, so the current
        // choice must come from storage.
        app.onCreate();
        assertEquals("reg_second", AppComponents.profileController.getCurrentProfile().uin);
    }
}
