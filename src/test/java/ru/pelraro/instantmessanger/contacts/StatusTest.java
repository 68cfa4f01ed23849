/*
 * Robolectric tests that drive the status chooser, the extended status edit screen and sign-out
 * from the main screen, then check the result on the server. Each test signs "cat" in through
 * SignedIn, builds MainActivity and clicks real views; the server side is read back by presence,
 * which signs "dan" in and asks for cat's presence. The sign-out test then restarts the app and
 * signs in as "dan" through the sign-in screens.
 */
package ru.pelraro.instantmessanger.contacts;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevia.mobile.registration.PreRegistrationActivity_;
import com.cyrevia.mobile.registration.RegistrationActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.ManualOfflineSession;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.instantmessanger.modernui.status.StatusChooserFragment;
import ru.pelraro.jproto.wim.dto.request.GetPresenceRequest;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status screens set the profile's status and its text on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own server.
     */
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        // Clearing the profiles and the stored profile rows keeps a signed-in account from leaking
        // into the next test.
        ru.pelraro.core.AppComponents.profileController.profiles.clear();
        ru.pelraro.instantmessanger.dao.DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        server.stop();
    }

    @Test
    public void chooserSetsInvisibleAndAnEditedExtendedStatus() throws Exception {
        server.start();
        server.createAccount("cat", "pw");
        server.createAccount("dan", "pw");
        final ICQProfile profile = SignedIn.profile(server, "cat");
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The main drawer's profile row opens the chooser.
        activity.findViewById(R.id.main_drawer_profile).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.list);
        // A ListView creates child rows only after measure and layout; the 2000 px height leaves
        // room for every row, so getChildAt reaches them all.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Row 0 is the spacer header: Online, Invisible, then the extended slots.
        list.getChildAt(2).findViewById(R.id.text).performClick();
        // Invisible shows to other accounts as the "offline" state, so the wait watches cat's
        // presence as dan sees it.
        SignedIn.waitFor(() -> "offline".equals(presence().getState()));
        assertEquals(StatusType.Invisible, profile.getStatus());

        StatusChooserFragment.show(activity);
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Row 3 is the first extended slot; its checker opens the edit screen, which starts
        // prefilled with "Away".
        list.getChildAt(3).findViewById(R.id.checker).performClick();
        ShadowLooper.idleMainLooper();
        EditText edit = activity.findViewById(R.id.editText);
        assertEquals("Away", edit.getText().toString());
        edit.setText("On a walk");
        // The counter shows the typed length over the limit: "On a walk" is 9 characters, so "9 /
        // 125".
        assertEquals("9 / 125", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first toolbar menu item saves the edited text.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        SignedIn.waitFor(() -> "On a walk".equals(presence().getStatusMsg()));
        // With an extended status the presence state goes back to "online".
        assertEquals("online", presence().getState());
        assertEquals(StatusType.Extended, profile.getStatus());

        // The drawer shows the new status when it opens again.
        activity.findViewById(R.id.main_menu_button).performClick();
        final TextView shown = activity.findViewById(R.id.main_drawer_status);
        SignedIn.waitFor(() -> {
            // Advancing the looper by 100 ms each try, together with computeScroll, moves the
            // drawer's opening animation along until it shows the status.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            activity.drawerLayout.computeScroll();
            return "On a walk".equals(shown.getText().toString());
        });
    }

    @Test
    public void afterStatusChangesTheFirstBackClosesTheMainScreen() throws Exception {
        server.start();
        server.createAccount("cat", "pw");
        ICQProfile profile = SignedIn.profile(server, "cat");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four changes, the third through the edit screen over the chooser.
        for (int row : new int[]{2, 1, 3, 2}) {
            activity.findViewById(R.id.main_drawer_profile).performClick();
            ShadowLooper.idleMainLooper();
            ListView list = activity.findViewById(R.id.list);
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            // The extended slot goes through its checker and the save action, while the other rows
            // are chosen by tapping their text.
            if (row == 3) {
                list.getChildAt(row).findViewById(R.id.checker).performClick();
                ShadowLooper.idleMainLooper();
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
            } else {
                list.getChildAt(row).findViewById(R.id.text).performClick();
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(StatusType.Invisible, profile.getStatus());
        // A single back press must finish the activity, so none of the four status screens may
        // stay on the back stack.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualOfflineEndsTheSessionSoOthersSeeOfflineAndSignsOutThenAnotherAccountSignsIn() throws Exception {
        server.start();
        server.createAccount("cat", "pw");
        server.createAccount("dan", "pw");
        ICQProfile profile = SignedIn.profile(server, "cat");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for online first gives sign-out a live session to end.
        SignedIn.waitFor(profile::isOnline);

        activity.findViewById(R.id.main_drawer_sign_out).performClick();
        // Well before the 10 s timer, the profile's offline event finishes the session.
        SignedIn.waitFor(() -> !ManualOfflineSession.isRunning() && !AppComponents.profileController.isLoggedIn());
        assertEquals("offline", presence().getState());
        // The main screen gives way to the sign-in screens, and so does the launcher at the next start.
        SignedIn.waitFor(activity::isFinishing);
        assertEquals(PreRegistrationActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clearing the profiles and running App.onCreate again acts like a fresh start, so what
        // the app knows has to come back from storage.
        AppComponents.profileController.profiles.clear();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no account signed in, the main screen finishes at once and starts the sign-in
        // screens.
        assertTrue(activity.isFinishing());
        // The pre-registration screen is built from the intent the finished main screen started,
        // as the launcher would open it.
        Activity pre = Robolectric.buildActivity(PreRegistrationActivity_.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pre.findViewById(R.id.reg_sign_in).performClick();
        Activity login = Robolectric.buildActivity(RegistrationActivity_.class, shadowOf(pre).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.reg_first)).setText("dan");
        ((EditText) login.findViewById(R.id.reg_password)).setText("pw");
        login.findViewById(R.id.reg_next).performClick();
        SignedIn.waitFor(login::isFinishing);

        // After dan signs in, the main screen stays open.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        SignedIn.waitFor(() -> AppComponents.profileController.getCurrentProfile().isOnline());
        assertEquals("dan", AppComponents.profileController.getCurrentProfile().uin);
    }

    /**
     * Signs dan in with a new session on every call, so each poll inside waitFor is a full login
     * followed by cat's presence; only the first presence event is read.
     */
    private PresenceEvent presence() throws Exception {
        return SignedIn.session(server, "dan").execute(new GetPresenceRequest("cat")).getFirst();
    }
}
