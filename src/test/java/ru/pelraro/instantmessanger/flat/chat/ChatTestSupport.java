/*
 * Builds ICQProfile objects for the chat tests and inserts each at index 0 of
 * AppComponents.profileController.profiles, so the newest one is first in that list.
 * offlineProfile fills only profileId and uin, so the profile has no token or session. signIn
 * creates the account on the StandInServer and points the "host_alias" preference at that server
 * before any request is sent. It then logs in and starts a session through the profile's own
 * WimNetwork. It copies the token, session key, aimsid and fetch URL into both the network and the
 * profile data, then marks the profile signed in.
 */
package ru.pelraro.instantmessanger.flat.chat;

import java.util.Arrays;
import java.util.Collections;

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
 * Profiles for the chat tests: one not signed in, or one signed in on the stand-in server.
 */
public final class ChatTestSupport {
    private ChatTestSupport() {
    }

    public static ICQProfile offlineProfile(String uin) {
        IcqProfileData data = new IcqProfileData();
        data.profileId = uin;
        data.uin = uin;
        ICQProfile profile = new ICQProfile(data);
        AppComponents.profileController.profiles.add(0, profile);
        return profile;
    }

    /** Signs the account in on the server as the app does and makes it the current profile. */
    public static ICQProfile signIn(StandInServer server, String login) throws Exception {
        server.createAccount(login, "pw");
        App.getPrefs().edit().putString("host_alias", server.getAlias()).commit();
        IcqProfileData data = new IcqProfileData();
        data.profileId = login;
        data.uin = login;
        ICQProfile profile = new ICQProfile(data);
        WimNetwork network = profile.session.wimSession;
        // The login response supplies the token and session secret that both later steps need; the
        // session key is the signature of that secret computed with the same password "pw".
        ClientLoginResponse login1 = network.execute(new ClientLoginRequest(login, "pw"));
        data.token = network.session.token = login1.getToken();
        data.sessionKey = network.session.sessionKey = network.session.getRequestSigner().computeSignature(login1.getSessionSecret(), "pw");
        // Starts the session for presence, im and typing events with no further ones, sending the
        // current time in whole seconds.
        StartSessionResponse started = network.execute(new StartSessionRequest(login1.getToken(), "device", 1,
                Arrays.asList("presence", "im", "typing"), Collections.<String>emptyList(), false,
                new Capabilities(null, null), System.currentTimeMillis() / 1000));
        data.aimsid = network.aimsid = started.getAimsid();
        data.fetchUrl = started.getFetchBaseURL();
        profile.setSignedIn(true);
        AppComponents.profileController.profiles.add(0, profile);
        return profile;
    }
}
