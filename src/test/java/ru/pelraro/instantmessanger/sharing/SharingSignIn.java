/*
 * Signs a test account in to a StandInServer through WimNetwork, with a password login followed by
 * a session start, and wraps the token, signed session key and aimsid in an ICQProfile that is put
 * first in the app's profile list. The host_alias preference is written first and committed
 * synchronously, so app requests made afterward go to the same server alias.
 */
package ru.pelraro.instantmessanger.sharing;

import android.preference.PreferenceManager;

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
import stubserver.StandInServer;

/**
 * For the sharing tests: points the app at the stand-in server and makes a signed-in profile
 * current.
 */
final class SharingSignIn {
    private SharingSignIn() {
    }

    static ICQProfile signIn(StandInServer server, String login) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("host_alias", server.getAlias()).commit();
        IcqProfileData data = new IcqProfileData();
        // The new account's id serves as both profileId and uin.
        data.profileId = data.uin = server.createAccount(login, "pw");
        WimNetwork network = new WimNetwork("https://api.messenger.example/", server.getAlias());
        ClientLoginResponse login1 = network.execute(new ClientLoginRequest(login, "pw"));
        data.token = network.session.token = login1.getToken();
        // The key is derived from the login's session secret and the password and is stored twice:
        // on the network session, which signs the start-session request that follows, and in the
        // profile data.
        data.sessionKey = network.session.sessionKey = network.session.getRequestSigner().computeSignature(login1.getSessionSecret(), "pw");
        // The time argument is in whole seconds.
        data.aimsid = network.execute(new StartSessionRequest(login1.getToken(), "device", 1, Collections.<String>emptyList(),
                Collections.<String>emptyList(), false, new Capabilities(null, null), System.currentTimeMillis() / 1000)).getAimsid();
        ICQProfile profile = new ICQProfile(data);
        AppComponents.profileController.profiles.add(0, profile);
        return profile;
    }
}
