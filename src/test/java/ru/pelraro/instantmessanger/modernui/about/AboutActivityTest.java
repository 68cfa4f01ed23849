/*
 * Checks the About screen with a profile put first in the profile list by @Before and removed by
 * @After. The version text has no click handler until the app is debuggable and DebugFlags has
 * been built. After that, tapping it shows a toast with the upgrade history.
 */
package ru.pelraro.instantmessanger.modernui.about;

import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.debug.DebugFlags;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.icq.ICQProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The About screen of a signed-in profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private ICQProfile profile;

    @Before
    public void signIn() {
        IcqProfileData data = new IcqProfileData();
        // The profile id and the uin share one value.
        data.profileId = data.uin = "100200";
        data.aimsid = "aimsid-100200";
        profile = new ICQProfile(data);
        AppComponents.profileController.profiles.add(0, profile);
    }

    @After
    public void signOut() {
        AppComponents.profileController.profiles.remove(profile);
    }

    @Test
    public void showsTheVersionAndInDebugModeTheUpgradeHistoryOnTap() {
        TextView version = Robolectric.setupActivity(AboutActivity.class).findViewById(R.id.version);
        assertEquals("Version 6.11 (build 1)", version.getText().toString());
        assertFalse(version.hasOnClickListeners());

        App app = (App) RuntimeEnvironment.getApplication();
        // The debuggable flag is set before DebugFlags is constructed, and a new About activity is
        // built afterwards, so the tap handler exists only on the second screen.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new DebugFlags(app);
        version = Robolectric.setupActivity(AboutActivity.class).findViewById(R.id.version);
        version.performClick();
        assertEquals("Upgrade history: " + App.getUpgradeHistory(), ShadowToast.getTextOfLatestToast());
    }
}
