/*
 * Helpers that sign test accounts in on a StandInServer with raw WIM requests and wait for
 * asynchronous app state under Robolectric. session gives a WimNetwork signed in on its own, so a
 * test can read or act on the server as another account. profile runs the same client login and
 * session start, then builds an ICQProfile from the results and puts it in the profile controller.
 * waitFor polls a condition while draining the main looper, so work posted from background threads
 * can finish between checks.
 */
package ru.pelraro.instantmessanger.contacts;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import stubserver.StandInServer;

/**
 * Signs an account in on the stand-in server as the sign-in screens do and makes it the app's
 * current profile.
 */
public final class SignedIn {
    public static final String BASE = "https://api.messenger.example/";

    /**
     * Client login has to come first, because its token and session secret feed both the session
     * key and the start request that follows.
     */
    public static WimNetwork session(StandInServer server, String login) throws Exception {
        WimNetwork network = new WimNetwork(BASE, server.getAlias());
        ClientLoginResponse login1 = network.execute(new ClientLoginRequest(login, "pw"));
        network.session.token = login1.getToken();
        // The key is signed from the login's secret and the fixed password, and set on the session
        // before the start request so that request can be signed.
        network.session.sessionKey = network.session.getRequestSigner().computeSignature(login1.getSessionSecret(), "pw");
        StartSessionResponse started = network.execute(new StartSessionRequest(login1.getToken(), "device", 1,
                Arrays.asList("presence", "im"), Collections.<String>emptyList(), false, new Capabilities(null, null), 0));
        // Keeping the aimsid makes later requests on this network run in the session just started.
        network.aimsid = started.getAimsid();
        return network;
    }

    public static ICQProfile profile(StandInServer server, String login) throws Exception {
        // The alias is stored and committed at once, before any profile exists, so the app's own
        // connection reaches the same server as these requests.
        App.getPrefs().edit().putString("host_alias", server.getAlias()).commit();
        WimNetwork network = new WimNetwork(BASE, server.getAlias());
        ClientLoginResponse login1 = network.execute(new ClientLoginRequest(login, "pw"));
        network.session.token = login1.getToken();
        network.session.sessionKey = network.session.getRequestSigner().computeSignature(login1.getSessionSecret(), "pw");
        StartSessionResponse started = network.execute(new StartSessionRequest(login1.getToken(), "device", 1,
                Arrays.asList("presence", "im"), Collections.<String>emptyList(), false, new Capabilities(null, null), 0));
        IcqProfileData data = new IcqProfileData();
        // The login serves as both the profile id and the uin.
        data.profileId = data.uin = login;
        data.token = login1.getToken();
        data.sessionKey = network.session.sessionKey;
        data.aimsid = started.getAimsid();
        data.fetchUrl = started.getFetchBaseURL();
        ICQProfile profile = new ICQProfile(data);
        profile.setSignedIn(true);
        // Clearing first leaves the controller holding exactly this one profile.
        AppComponents.profileController.profiles.clear();
        AppComponents.profileController.profiles.add(profile);
        return profile;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed check, so a condition that already holds
        // returns at once; with 20 ms sleeps that allows about 250 tries.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Idling runs main-thread work that background threads posted, which is usually what
            // the condition waits for.
            ShadowLooper.idleMainLooper();
        }
    }
}
