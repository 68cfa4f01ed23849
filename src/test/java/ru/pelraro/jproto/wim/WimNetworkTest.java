/*
 * Runs WIM protocol requests through WimNetwork against a StandInServer started once for the
 * class, with WimRequest.DEV_ID set first so requests carry the same developer key. Most tests
 * create accounts, sign them in with signIn, which logs in, derives the signed session key and
 * starts a session, and then act as two users: one sends, and the other reads the effect from
 * fetched events or a follow-up request. Accounts stay on the server across tests, so each test
 * uses its own logins. The last test sends nothing and checks how request fields become the query
 * string RequestSigner builds.
 */
package ru.pelraro.jproto.wim;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.request.CreateChatRequest;
import ru.pelraro.jproto.wim.dto.request.DeleteChatMessageRequest;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.GetBuddyListRequest;
import ru.pelraro.jproto.wim.dto.request.GetChatInfoRequest;
import ru.pelraro.jproto.wim.dto.request.GetHistoryRequest;
import ru.pelraro.jproto.wim.dto.request.GetPresenceRequest;
import ru.pelraro.jproto.wim.dto.request.GetSnapHomeRequest;
import ru.pelraro.jproto.wim.dto.request.GetUserSnapsRequest;
import ru.pelraro.jproto.wim.dto.request.LoginPhoneRequest;
import ru.pelraro.jproto.wim.dto.request.NormalizePhoneRequest;
import ru.pelraro.jproto.wim.dto.request.RemoveBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.SetTypingRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionWithTokenRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.request.ValidatePhoneRequest;
import ru.pelraro.jproto.wim.dto.request.VoIPRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;
import ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse;
import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.jproto.wim.dto.response.LoginPhoneResponse;
import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.jproto.wim.dto.response.ValidatePhoneResponse;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;
import ru.pelraro.jproto.wim.dto.response.events.TypingEvent;
import ru.pelraro.jproto.wim.dto.response.events.UnknownEvent;
import ru.pelraro.jproto.wim.dto.response.events.WebRtcEvent;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The protocol jobs, each sent through WimNetwork to the stand-in server.
 */
public class WimNetworkTest {
    /**
     * Every network in these tests is built with this base URL together with the server's alias.
     */
    private static final String BASE_API_URL = "https://api.messenger.example/";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A static field, set before any request is built; the history, chat and snap requests
        // below also pass the same key explicitly.
        WimRequest.DEV_ID = "dev-key";
        server = new StandInServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs in with a password and starts a session, as the registration flow does. */
    private static Session signIn(String login, String password) throws Exception {
        Session session = new Session(new WimNetwork(BASE_API_URL, server.getAlias()));
        ClientLoginResponse login1 = session.network.execute(new ClientLoginRequest(login, password));
        assertTrue(login1.toString(), login1.isOk());
        // The token and signed key must be on the network's session before StartSessionRequest
        // runs, because that request is signed with them; a wrong key makes it fail, as the
        // refusal test shows.
        session.network.session.token = login1.getToken();
        session.network.session.sessionKey = session.network.session.getRequestSigner().computeSignature(login1.getSessionSecret(), password);
        // The session subscribes to presence, im and typing events, and the time argument is in
        // seconds.
        StartSessionResponse started = session.network.execute(new StartSessionRequest(login1.getToken(), "device", 1,
                Arrays.asList("presence", "im", "typing"), Collections.<String>emptyList(), false,
                new Capabilities(null, null), System.currentTimeMillis() / 1000));
        assertTrue(started.toString(), started.isOk());
        // The aimsid is kept on the network for later requests, and the fetch URL on the Session
        // for fetch.
        session.network.aimsid = started.getAimsid();
        session.fetchUrl = started.getFetchBaseURL();
        return session;
    }

    /**
     * Pairs a signed-in network with the fetch URL its session started with; fetch returns the
     * event list from one FetchEventsRequest on that URL.
     */
    private static final class Session {
        final WimNetwork network;
        String fetchUrl;

        Session(WimNetwork network) {
            this.network = network;
        }

        List<Event> fetch() throws Exception {
            return network.execute(new FetchEventsRequest(fetchUrl, 200)).getEvents();
        }
    }

    /**
     * Returns the first event of the given type, so later ones of that type are ignored; if there
     * is none it fails with the whole list in the message.
     */
    private static <T> T find(List<Event> events, Class<T> type) {
        for (Event event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    @Test
    public void passwordSignInStartsASignedSession() throws Exception {
        server.createAccount("alice", "secret one");
        Session alice = signIn("alice", "secret one");
        assertNotNull(alice.network.aimsid);
        // The fetch URL returned by session start carries the session's aimsid.
        assertTrue(alice.fetchUrl.contains("aimsid="));
    }

    @Test
    public void wrongPasswordAndBadSignatureAreRefusedStatuses() throws Exception {
        server.createAccount("bob", "right");
        WimNetwork network = new WimNetwork(BASE_API_URL, server.getAlias());
        ClientLoginResponse wrong = network.execute(new ClientLoginRequest("bob", "wrong"));
        assertTrue(wrong.isFail());
        assertEquals(330, wrong.getStatusCode());

        ClientLoginResponse right = network.execute(new ClientLoginRequest("bob", "right"));
        network.session.token = right.getToken();
        // Any value not derived from the session secret leaves the start-session signature wrong.
        network.session.sessionKey = "not the key";
        StartSessionResponse refused = network.execute(new StartSessionRequest(right.getToken(), "device", 1,
                Collections.<String>emptyList(), Collections.<String>emptyList(), false, new Capabilities(null, null), 0));
        assertTrue(refused.isFail());
    }

    @Test
    public void phoneSignInValidatesTheNumberAndStartsASession() throws Exception {
        WimNetwork network = new WimNetwork(BASE_API_URL, server.getAlias());
        // The country code "7" and the national number are joined into the msisdn 79001234567.
        String msisdn = network.execute(new NormalizePhoneRequest("7", "9001234567", "r1")).getMsisdn();
        assertEquals("79001234567", msisdn);

        ValidatePhoneResponse validation = network.execute(new ValidatePhoneRequest(msisdn, "r2", "device", "client", "1", false));
        // The SMS code is read from StandInServer and passed with the transaction id from
        // validation.
        LoginPhoneResponse login = network.execute(new LoginPhoneRequest(msisdn, "r3", validation.getTransId(), server.getSmsCode(msisdn), "client"));
        assertTrue(login.toString(), login.isOk());
        assertNotNull(login.getSessionKey());

        // A second validation runs before the start with token, and its transaction id goes with
        // the server's current SMS code.
        validation = network.execute(new ValidatePhoneRequest(msisdn, "r4", "device", "client", "1", false));
        StartSessionWithTokenResponse started = network.execute(new StartSessionWithTokenRequest(msisdn, validation.getTransId(),
                server.getSmsCode(msisdn), "device", 1, Collections.singletonList("im"), Collections.<String>emptyList(), false,
                new Capabilities(null, null)));
        assertTrue(started.toString(), started.isOk());
        assertNotNull(started.getAimsid());
        // Only checks that both responses agree on whether a token is present, not that the tokens
        // are equal.
        assertEquals(login.getToken() != null, started.getLoginData().getToken() != null);
    }

    @Test
    public void fetchedEventsComeBackTyped() throws Exception {
        server.createAccount("carol", "pw");
        server.createAccount("dave", "pw");
        Session dave = signIn("dave", "pw");
        // Dave adds carol as a buddy and fetches once, both before carol does anything; the events
        // checked later come from the next fetch.
        dave.network.execute(new AddBuddyRequest("carol", "Friends", null, null, false));
        dave.fetch();
        Session carol = signIn("carol", "pw");
        carol.network.execute(new TextMessageRequest("dave", "hello dave", 7));
        carol.network.execute(new SetTypingRequest("dave", SetTypingRequest.Typing.typing));
        JsonObject data = new JsonObject();
        data.addProperty("x", 1);
        // A type the client does not know, queued for dave directly on the server, which must come
        // back as an UnknownEvent that keeps its type string.
        server.queueEvent("dave", "somethingNew", data);

        // One fetch holds carol's presence, the dialog with her single message, her typing notice
        // and the unknown event.
        List<Event> events = dave.fetch();
        assertEquals("carol", find(events, PresenceEvent.class).getAimId());
        HistoryDialogState dialog = find(events, HistoryDialogState.class);
        assertEquals("carol", dialog.getContactId());
        assertEquals(1, dialog.getMessages().size());
        assertEquals("carol", find(events, TypingEvent.class).getAimId());
        assertEquals("somethingNew", find(events, UnknownEvent.class).getTypeString());
    }

    @Test
    public void buddyIsAddedListedAndRemoved() throws Exception {
        server.createAccount("erin", "pw");
        server.createAccount("frank", "pw");
        Session erin = signIn("erin", "pw");
        assertTrue(erin.network.execute(new AddBuddyRequest("frank", "Friends", null, null, false)).isOk());
        assertEquals(Collections.singletonList("frank"), buddies(erin));
        assertEquals("frank", erin.network.execute(new GetPresenceRequest("frank")).getFirst().getAimId());

        assertTrue(erin.network.execute(new RemoveBuddyRequest("frank")).isOk());
        assertEquals(Collections.emptyList(), buddies(erin));
    }

    /**
     * Collects aim ids across all groups in the order the response lists them, so the result does
     * not depend on which group a buddy is in.
     */
    private static List<String> buddies(Session session) throws Exception {
        List<String> ids = new ArrayList<>();
        for (BuddyGroup group : session.network.execute(new GetBuddyListRequest()).getGroups()) {
            for (ru.pelraro.jproto.wim.dto.response.events.Buddy buddy : group.getBuddies()) {
                ids.add(buddy.getAimId());
            }
        }
        return ids;
    }

    @Test
    public void sentMessageIsInHistoryUntilDeleted() throws Exception {
        server.createAccount("gina", "pw");
        server.createAccount("hank", "pw");
        Session gina = signIn("gina", "pw");
        MessageResponse sent = gina.network.execute(new TextMessageRequest("hank", "hi hank", 1));
        // A positive history id marks the message as stored in history.
        assertTrue(sent.getHistoryId() > 0);

        String token = gina.network.session.token;
        // The history with hank is read using the session's token and aimsid and must hold just
        // the message sent above, with the same history id.
        GetHistoryResponse history = gina.network.execute(new GetHistoryRequest("dev-key", token, 2, gina.network.aimsid, "hank", -1, -20, 0, null));
        assertEquals(1, history.getMessages().size());
        RobustoMessage message = history.getMessages().get(0);
        assertEquals(sent.getHistoryId(), message.getHistoryId());

        // Deleting by that history id leaves the same query with no messages.
        assertTrue(gina.network.execute(new DeleteChatMessageRequest("dev-key", token, 3, "hank", message.getHistoryId(), true)).isOk());
        history = gina.network.execute(new GetHistoryRequest("dev-key", token, 4, gina.network.aimsid, "hank", -1, -20, 0, null));
        assertTrue(history.getMessages().isEmpty());
    }

    @Test
    public void groupChatSnapsAndCallInviteReachTheirPeers() throws Exception {
        server.createAccount("ivy", "pw");
        server.createAccount("jack", "pw");
        Session ivy = signIn("ivy", "pw");
        Session jack = signIn("jack", "pw");
        // Jack adds ivy and fetches once before ivy acts, so the next fetch holds the chat event.
        jack.network.execute(new AddBuddyRequest("ivy", "Friends", null, null, false));
        jack.fetch();

        ivy.network.execute(new CreateChatRequest("Trip", Arrays.asList("ivy", "jack"), "r9"));
        // The chat's id is taken as the sender of the first chat in the MChatEvent jack receives.
        String chatId = find(jack.fetch(), MChatEvent.class).getMChats().get(0).getSender();
        GetChatInfoResponse info = jack.network.execute(new GetChatInfoRequest("dev-key", jack.network.session.token, 5, null, chatId, 10));
        assertEquals("Trip", info.name);
        assertEquals(2, info.getMembers().size());

        // A snap is stored for ivy directly on the server; jack then finds ivy first on the snap
        // home and one snap in her list.
        server.addSnap("ivy", "https://files.messenger.example/snap1", "image/jpeg", 5);
        assertEquals("ivy", jack.network.execute(new GetSnapHomeRequest("dev-key", jack.network.session.token, 6)).getUsers().get(0).getSn());
        assertEquals(1, jack.network.execute(new GetUserSnapsRequest("dev-key", jack.network.session.token, 7, "ivy")).getSnaps().size());

        // The invite names jack as peer in its form-encoded data and must reach him as a
        // WebRtcEvent.
        ivy.network.execute(VoIPRequest.createInviteRequest("peer=jack&type=invite&data=offer"));
        assertNotNull(find(jack.fetch(), WebRtcEvent.class));
    }

    @Test
    public void requestFieldsBecomeSortedEncodedParams() {
        // A bare WimSession's signer is enough to build query strings, since this test sends no
        // request.
        RequestSigner signer = new WimSession().getRequestSigner();
        // f comes from a static superclass field renamed by WireName; the transient path is skipped.
        RemoveBuddyRequest remove = new RemoveBuddyRequest("a b");
        // getUrl runs with a network whose aimsid is "sid", and the expected string then holds
        // aimsid=sid; parameter names come out sorted (aimsid, allGroups, buddy, f) and the space
        // in "a b" is encoded as %20, not +.
        remove.getUrl(sessionNetwork("sid"));
        assertEquals("aimsid=sid&allGroups=true&buddy=a%20b&f=json", signer.toQueryString(remove));
        // The group depends on allGroups and is sent when that is false.
        assertTrue(signer.toQueryString(new RemoveBuddyRequest("x", "Family")).contains("group=Family"));
        // Each element of a repeated parameter is its own pair.
        assertTrue(signer.toQueryString(new GetPresenceRequest(new java.util.TreeSet<>(Arrays.asList("p", "q")))).contains("t=p&t=q"));
        // Only a constant's escape is kept; any other value is encoded whole. An enum goes by its wire name.
        String login = signer.toQueryString(new ClientLoginRequest("me", "save%41s"));
        // The percent sign in the password becomes %25, and the client name's space appears as
        // %20.
        assertTrue(login, login.contains("clientName=Android%20Agent") && login.contains("pwd=save%2541s"));
        // Slash, percent sign, question mark and equals sign in the message text are all escaped.
        assertTrue(signer.toQueryString(new TextMessageRequest("x", "/a%20b?q=1", 1)).contains("message=%2Fa%2520b%3Fq%3D1"));
        assertTrue(signer.toQueryString(new SetTypingRequest("x", SetTypingRequest.Typing.typed)).contains("typingStatus=typed"));
    }

    /**
     * Builds a network with no server alias and a preset aimsid, enough for getUrl; nothing is
     * sent through it.
     */
    private static WimNetwork sessionNetwork(String aimsid) {
        WimNetwork network = new WimNetwork(BASE_API_URL, null);
        network.aimsid = aimsid;
        return network;
    }
}
