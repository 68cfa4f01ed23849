/*
 * Exercises App as Robolectric starts it from the manifest, along with the jobs App does itself.
 * These are filling AppComponents, keeping the upgrade history, tracking the server clock offset,
 * routing startActivity through the top activity, and feature gates. They also include memory
 * trims, contact-list waiting, preferences and counters, and the phone-state receiver. Several
 * tests call onCreate again on the same instance to repeat an app start over the preferences
 * already written. Every bus event is collected into a list so tests can check what was posted and
 * in which order.
 */
package ru.pelraro.instantmessanger;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.event.DatetimeChangedEvent;
import ru.pelraro.instantmessanger.event.HasTopActivityEvent;
import ru.pelraro.instantmessanger.event.MemoryLowEvent;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (App from the manifest, then the launcher) and the jobs App runs itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private App app;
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

    @Test
    public void startSetsEveryComponentAndShowsTheLauncher() throws Exception {
        // Reflection over the public static fields: each must be non-null once the app has
        // started. A component added to AppComponents but never set at start fails here, named by
        // its field.
        for (Field field : AppComponents.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                assertNotNull(field.getName(), field.get(null));
            }
        }
        // The device id sent with protocol requests equals the string resource with this id.
        assertEquals(app.getString(2131231594), WimRequest.DEV_ID);
        assertNotNull(App.getVoip());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.main_content));
    }

    @Test
    public void upgradeHistoryRecordsEachBuildOnce() {
        // A fresh install records its own build as "|build|", reports no previous upgrade (-1),
        // and sets the first-open flag.
        String build = "|" + app.buildNumber + "|";
        assertEquals(build, App.getUpgradeHistory());
        assertEquals(-1, App.getLastUpgradeBuild());
        assertTrue(App.getPrefs().getBoolean("handle_first_open_screen", false));

        // With history "|816000|", a restart appends the current build to give "|816000|build|".
        // It marks the start as an upgrade and reports 816000 as the last upgrade build.
        App.getPrefs().edit().putString("upgrade_history", "|816000|").commit();
        app.onCreate();
        assertTrue(app.isUpgraded);
        assertEquals("|816000" + build, App.getUpgradeHistory());
        assertEquals(816000, App.getLastUpgradeBuild());

        // A second restart on the same build neither appends to the history nor counts as an
        // upgrade.
        app.onCreate();
        assertFalse(app.isUpgraded);
        assertEquals("|816000" + build, App.getUpgradeHistory());
    }

    @Test
    public void serverClockIgnoresSmallChangesAndSurvivesARestart() {
        // An offset of 30 is ignored: the field stays 0 and nothing is posted.
        app.setTimeOffset(30);
        assertEquals(0, app.timeOffset);
        assertTrue(events.isEmpty());

        // The offset is in seconds. With 100, server time is the current clock plus 100000 ms
        // (checked to within a second), and toLocalTime subtracts the same 100000 ms.
        app.setTimeOffset(100);
        assertEquals(100, App.getPrefs().getLong("icq_time_offset", 0));
        assertTrue(events.get(0) instanceof DatetimeChangedEvent);
        long server = app.getServerTime();
        assertEquals(System.currentTimeMillis() + 100000, server, 1000);
        assertEquals(server - 100000, app.toLocalTime(server));

        // onCreate reloads the offset from preferences, so it survives a restart.
        app.onCreate();
        assertEquals(100, App.getInstance().timeOffset);
    }

    @Test
    public void startActivityGoesThroughTheTopActivity() {
        Intent intent = new Intent(app, MainActivity.class);
        // With no top activity the app starts the intent itself and adds FLAG_ACTIVITY_NEW_TASK,
        // which a start from a non-activity context needs.
        app.startActivity(intent);
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An activity that has gone through setup becomes topActivity, and later starts go through
        // it.
        Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(top, app.topActivity);
        app.startActivity(new Intent(app, MainActivity.class));
        assertNotNull(shadowOf(top).getNextStartedActivity());

        // Clearing the top activity takes effect with a delay. After 4 seconds it still counts as
        // present; after 6 it is gone, and a HasTopActivityEvent carrying false has been posted.
        app.clearTopActivity();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(app.hasTopActivity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(app.hasTopActivity);
        assertFalse(((HasTopActivityEvent) events.get(events.size() - 1)).hasTopActivity);
    }

    @Test
    public void featureGatesDeviceIdUserAgentMemoryAndContactListWait() throws Exception {
        PopupRequests.waitForDataLoaded();
        // Messaging and calls are allowed only when the feature is supported and the data has
        // loaded.
        assertEquals(AppComponents.featureSupport.isMessagingSupported() && App.getAppState().dataLoaded, App.isMessagingAllowed());
        assertEquals(AppComponents.featureSupport.isCallsSupported() && App.getAppState().dataLoaded, App.isCallsAllowed());
        assertTrue(app.getAppDeviceId().startsWith("agent-"));
        assertTrue(app.getUserAgent().startsWith(app.getString(2131231591) + "/"));

        // 40 and 60 are the ComponentCallbacks2 background and moderate trim levels. The
        // background level posts nothing, while the moderate level posts a MemoryLowEvent.
        app.onTrimMemory(40);
        assertTrue(events.isEmpty());
        app.onTrimMemory(60);
        assertTrue(events.get(0) instanceof MemoryLowEvent);

        // With the force-wait preference set, setContactListWaiting turns waiting on and then off.
        App.getPrefs().edit().putBoolean("app_force_wait_for_contact_list", true).commit();
        app.setContactListWaiting(true);
        assertTrue(app.isContactListWaiting);
        app.setContactListWaiting(false);
        assertFalse(App.isWaitingForContactList());
    }

    @Test
    public void preferencesAndCountersKeepTypedValuesAndMigrateOldKeys() throws Exception {
        // App.getPrefs works on the default shared preferences, so a value written through either
        // one is seen by the other.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("host_alias", "http://127.0.0.1:1").commit();
        assertEquals("http://127.0.0.1:1", App.getPrefs().getHostAlias());
        App.getPrefs().setManualOfflineFlag(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("manual_offline_flag", false));

        int starts = Counters.getIntCounter(Counters.Usage.APP_STARTS);
        // incrementCounter returns the value after the increment.
        assertEquals(starts + 1, Counters.incrementCounter(Counters.Usage.APP_STARTS));

        // Seeds the "counters" file with old-style keys, then runs the private Counters
        // constructor by reflection, which migrates them. The Old_FIRST_START value moves to the
        // FIRST_START timer key, and Old_GONE is removed.
        app.getSharedPreferences("counters", 0).edit().clear().putLong("Old_FIRST_START", 42L).putString("Old_GONE", "x").commit();
        Constructor<Counters> constructor = Counters.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        constructor.newInstance();
        assertEquals(42L, app.getSharedPreferences("counters", 0).getLong(Counters.Timers.FIRST_START.getKey(), 0));
        assertFalse(app.getSharedPreferences("counters", 0).contains("Old_GONE"));
    }

    @Test
    public void phoneStateBroadcastChangesIdle() {
        CallStateReceiver receiver = App.getPhoneStateReceiver();
        // The receiver starts idle, goes busy on an off-hook state, and returns to idle on the
        // idle state.
        assertTrue(receiver.isIdle());
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertFalse(receiver.isIdle());
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(receiver.isIdle());
    }
}
