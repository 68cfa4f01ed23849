package ru.pelraro.instantmessanger.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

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
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The general settings, shown over the launcher as the preferences screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralPreferenceFragmentTest {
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

    private static IcqProfileData signIn(String attachedPhone) {
        IcqProfileData data = new IcqProfileData();
        data.profileId = data.uin = "100300";
        data.aimsid = "aimsid-100300";
        data.attachedPhone = attachedPhone;
        AppComponents.profileController.profiles.clear();
        AppComponents.profileController.profiles.add(new ICQProfile(data));
        return data;
    }

    private ListView open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settings = new GeneralPreferenceFragment();
        AppComponents.chatController.showFragment(controller.get(), settings, true, false);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) settings.getView().findViewById(android.R.id.list);
    }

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
        themes.getListView().performItemClick(null, 1, 1);
        // The preference dismisses its dialog through a post to the dialog's window, which
        // Robolectric never attaches.
        themes.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("dark", App.getPrefs().getUiTheme());
        assertNotSame(before, controller.get());
        View restored = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(2131361930, ((ContextThemeWrapper) restored.getContext()).getThemeResId());
    }

    @Test
    public void attachPhoneAndReplaceAccountStartRegistrationInTheirModes() {
        signIn(null);
        click(open(), "preference_attach_phone");
        assertNull(settings.findPreference("preference_replace_account"));
        Intent attach = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RegistrationActivity_.class.getName(), attach.getComponent().getClassName());
        assertEquals(RegistrationActivity.Type.AttachPhone, attach.getSerializableExtra("type"));

        signIn("79001234567");
        click(open(), "preference_replace_account");
        assertNull(settings.findPreference("preference_attach_phone"));
        Intent replace = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RegistrationActivity.Type.ReplaceAccount, replace.getSerializableExtra("type"));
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
            controller.get().getSupportFragmentManager().findFragmentByTag("TAG_FACEBOOK_IMPORT")
                    .onActivityResult(64206, Activity.RESULT_OK, null);
            SignedIn.waitFor(() -> settings.findPreference("preference_facebook") == null);
            assertEquals("fb-token-7", server.getFacebookToken(aimId));
            assertEquals(true, profile.hasFlag(ProfileFlag.FB_CONTACTS_IMPORTED));
        } finally {
            server.stop();
        }
    }
}
