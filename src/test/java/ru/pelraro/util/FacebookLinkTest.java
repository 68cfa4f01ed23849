/*
 * Checks the Facebook link end to end against a local protocol server. Each test starts the
 * server, creates the account ann and signs a profile in. A static Facebook access token decides
 * whether anything is sent. The first test turns the link on from the main drawer and expects the
 * server to record the token. The second calls FacebookUtils.sendTokenToIcq directly and checks
 * the ConnectResult for a missing token and for a request the server refuses.
 */
package ru.pelraro.util;

import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.ConnectResult;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.Callback;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Linking Facebook: the stand-in's token goes to the app's server and comes back as a ConnectResult.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLinkTest {
    /**
     * A new server per test, so a token recorded in one test can't be seen by the next.
     */
    private final StandInServer server = new StandInServer();
    private ICQProfile profile;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The account must exist before SignedIn.profile signs the profile in against it.
        server.createAccount("ann", "pw");
        profile = SignedIn.profile(server, "ann");
    }

    @After
    public void tearDown() {
        // The current access token is static, so it is cleared here or the next test would start
        // already signed in to Facebook. The profile list and stored profile rows are cleared for
        // the same reason before the server stops.
        AccessToken.setCurrentAccessToken(null);
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        server.stop();
    }

    private static void signInToFacebook() {
        // The token string is what the server is expected to store for ann once the link succeeds.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "100000001", "501", Arrays.asList("public_profile", "user_photos")));
    }

    @Test
    public void facebookSwitchLinksTheAccount() throws Exception {
        signInToFacebook();
        // A device with a microphone: the rows only act where calls can be made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Features are read again after the microphone flag is set; otherwise the drawer rows
        // would be built without call support and would not act.
        AppComponents.featureSupport.initFeatures();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The links' rows are in the main drawer.
        final SwitchCompat facebook = activity.findViewById(R.id.facebook_switch);
        // A fresh account is not linked, so the switch starts off.
        assertFalse(facebook.isChecked());

        // Only an ACTION_DOWN is sent; the row reacts to the press itself, and the link work is
        // posted on the main looper.
        activity.findViewById(R.id.toggle_facebook).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The link starts 250 ms after the touch.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // Checked but disabled is the state the switch waits in once the link has gone through.
        // The server is then asked which token it recorded.
        SignedIn.waitFor(() -> facebook.isChecked() && !facebook.isEnabled());
        assertEquals("fb-token-1", server.getFacebookToken("ann"));
    }

    @Test
    public void tokenSendGivesTheServersAnswer() throws Exception {
        // The callback may fire off the test thread, so the result is held in an AtomicReference
        // and polled with waitFor.
        final AtomicReference<ConnectResult> result = new AtomicReference<>();
        Callback<ConnectResult> callback = new Callback<ConnectResult>() {
            @Override
            public void onResult(ConnectResult r) {
                result.set(r);
            }
        };
        // No Facebook sign-in: nothing is sent.
        FacebookUtils.sendTokenToIcq(profile, callback);
        SignedIn.waitFor(() -> result.get() != null);
        // Without a current token the send ends with NETWORK_ERROR, and the server never receives
        // a token.
        assertEquals(ConnectResult.NETWORK_ERROR, result.get());
        assertNull(server.getFacebookToken("ann"));

        // A request the server cannot verify is refused.
        signInToFacebook();
        // The previous answer is cleared first, or waitFor would pass at once on the old
        // NETWORK_ERROR.
        result.set(null);
        // A wrong session key makes the request's signature fail on the server, which answers with
        // an error that arrives as SERVER_ERROR.
        profile.session.wimSession.session.sessionKey = "wrong";
        FacebookUtils.sendTokenToIcq(profile, callback);
        SignedIn.waitFor(() -> result.get() != null);
        assertEquals(ConnectResult.SERVER_ERROR, result.get());
        assertNull(server.getFacebookToken("ann"));
    }
}
