/*
 * Covers account work outside the sign-in screens: the manual-offline session, install-referrer
 * broadcasts, and gender mapping. Every test collects all event-bus events into a list. Profiles
 * are built straight from stored profile data and added to the profile controller rather than
 * signed in over the network. The manual-offline test reads the token column from the database to
 * see whether sign-out has wiped it. After each test the controller's profiles and the profile
 * table are emptied, so no account carries over.
 */
package ru.pelraro.instantmessanger;

import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.event.SignOutEvent;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.jproto.wim.dto.response.Profile;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Account jobs outside the sign-in screens: manual offline sign-out, the install referrer, gender.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private App app;
    /**
     * Every event posted on the bus, in order; tests read the latest one from the end.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        App.getEventBus().subscribe(new EventHandler<Object>() {
            @Override
            public void handle(Object event) {
                events.add(event);
            }
        });
    }

    @After
    public void forgetProfiles() {
        // Both the in-memory list and the stored rows are cleared; leaving either would let the
        // next test see an account already logged in.
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
    }

    /**
     * The uin doubles as the profile id. The token is "token-" plus the uin, so storedToken can
     * tell the profiles apart, and updateState(true, null) puts the profile in the online state
     * before any test step.
     */
    private static ICQProfile signedIn(String uin) {
        IcqProfileData data = new IcqProfileData();
        data.profileId = uin;
        data.uin = uin;
        data.token = "token-" + uin;
        data.sessionKey = "key";
        data.aimsid = "sid-" + uin;
        ICQProfile profile = new ICQProfile(data);
        AppComponents.profileController.addProfile(profile);
        profile.updateState(true, null);
        return profile;
    }

    /**
     * Reads TOKEN for the profile's row id by raw SQL; it gives null once sign-out has cleared the
     * token. The row must exist, as the result of moveToFirst is not checked.
     */
    private static String storedToken(ICQProfile profile) {
        try (Cursor cursor = DaoSessionProvider.Holder.get().getDatabase().rawQuery(
                "SELECT TOKEN FROM ICQ_PROFILE_DATA WHERE _id = ?", new String[] {String.valueOf(profile.profileData.id)})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void manualOfflineSignsOutOnTheOfflineEventOrAfterTenSecondsUnlessCancelled() {
        ICQProfile profile = signedIn("offline_a");
        // A second start while a session runs returns false. The session sets the manual-offline
        // status and the preference flag, but leaves the token in place until sign-out completes.
        assertTrue(ManualOfflineSession.start(profile));
        assertFalse(ManualOfflineSession.start(profile));
        assertEquals(StatusType.OfflineManual, profile.getStatus());
        assertTrue(App.getPrefs().getBoolean("manual_offline_flag", false));
        assertEquals("token-offline_a", storedToken(profile));

        // The profile going offline completes the sign-out at once. The session ends, the token is
        // cleared, no account is logged in, and the last event is a SignOutEvent marked manual.
        profile.updateState(false, null);
        assertFalse(ManualOfflineSession.isRunning());
        assertNull(storedToken(profile));
        assertFalse(AppComponents.profileController.isLoggedIn());
        assertTrue(((SignOutEvent) events.get(events.size() - 1)).manual);

        ICQProfile late = signedIn("offline_b");
        ManualOfflineSession.start(late);
        // With no offline event, advancing the main looper ten seconds lets the session sign out
        // on its own.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(ManualOfflineSession.isRunning());
        assertNull(storedToken(late));

        ICQProfile kept = signedIn("offline_c");
        ManualOfflineSession.start(kept);
        // Cancelling before the ten seconds pass leaves both the token and the login untouched.
        ManualOfflineSession.cancel();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("token-offline_c", storedToken(kept));
        assertTrue(AppComponents.profileController.isLoggedIn());
    }

    private void referrer(String value) {
        // setPackage limits the broadcast to this app's receiver, and idling the looper delivers
        // it before the counters are read.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", value));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installReferrerStoresTheContactOrForAnInviteTheChatCounter() {
        referrer("utm_source=mail&utm_content=Friend1");
        // A plain referrer stores utm_content, lower-cased, as the contact to open after login.
        assertEquals("friend1", Counters.getStringCounter(Counters.Misc.OPEN_CONTACT_AFTER_LOGIN));

        // With PID=Invite, the c value is lower-cased into the chat counter and utm_content is not
        // used. The earlier contact counter keeps its value.
        referrer("PID=Invite&c=Chat7&utm_content=other");
        assertEquals("chat7", Counters.getStringCounter(Counters.Misc.OPEN_CHAT_AFTER_LOGIN));
        assertEquals("friend1", Counters.getStringCounter(Counters.Misc.OPEN_CONTACT_AFTER_LOGIN));
    }

    @Test
    public void genderGoesToAndFromTheProtocolProfile() {
        Profile profile = new Profile();
        UserProfile.Gender.applyToProfile(profile, UserProfile.Gender.FEMALE);
        assertEquals(Profile.Gender.female, profile.getGender());
        assertEquals(UserProfile.Gender.FEMALE, UserProfile.Gender.fromProfile(profile));
        assertEquals(UserProfile.Gender.UNKNOWN, UserProfile.Gender.fromProfileGender(Profile.Gender.unknown));
        // UNKNOWN has an empty title, while a named gender takes its title from a string resource.
        assertEquals("", UserProfile.Gender.UNKNOWN.getTitle(app));
        assertEquals(app.getString(R.string.gender_male), UserProfile.Gender.MALE.getTitle(app));
    }
}
