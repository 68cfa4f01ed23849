/*
 * Drives voice and video calls through the whole app against a protocol server shared by every
 * test in the class. Each test signs in a fresh user through the protocol, hands that session to
 * an ICQProfile, and signs in two more peers whose declared capabilities decide whether they can
 * be answered by video. Peers signal the app with VoIP requests and read back the webrtc subtypes
 * the app sends them. The app's side is checked on the call screens, the service's notification,
 * the camera capture flag and the call history. waitFor idles the main looper between polls, so
 * work posted from network threads reaches the UI.
 */
package ru.pelraro.voip;

import android.app.Activity;
import android.app.Notification;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.videoengine.RenderView;
import org.webrtc.videoengine.VideoCapture;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.request.VoIPRequest;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.WebRtcEvent;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.voip2.VoipBuilder2;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls from the app's start: the engine stand-in, outgoing and incoming calls signalled through
 * the stand-in server, the call screens and their controls, the ongoing notification, history.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Started once for the class, so accounts from earlier tests stay on it.
     */
    private static StandInServer server;
    /**
     * Grows by one per test so the account names, such as me1 and bob1, never clash on the shared
     * server.
     */
    private static int users;
    private App app;
    private ICQProfile profile;
    private Peer peer;
    /** A caller whose client asserted calls but no video. */
    private Peer audioOnly;
    private ICQContact contact;
    private Activity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A peer signed in straight through the protocol, reading its own events. */
    static final class Peer {
        /**
         * The peer's own protocol connection, separate from the app's, used both to send signals
         * and to fetch events.
         */
        final WimNetwork network;
        final String aimId;
        String fetchUrl;

        /**
         * Creates the account, logs in with the password, and stores the token and the session key
         * computed from the login's session secret on the network's session. It then starts a
         * session that declares the given capabilities and keeps the aimsid and fetch URL, which
         * signals() reads from.
         */
        Peer(String aimId, Capabilities caps) throws Exception {
            this.aimId = server.createAccount(aimId, "pw");
            network = new WimNetwork("https://api.messenger.example/", server.getAlias());
            ClientLoginResponse login = network.execute(new ClientLoginRequest(aimId, "pw"));
            network.session.token = login.getToken();
            network.session.sessionKey = network.session.getRequestSigner().computeSignature(login.getSessionSecret(), "pw");
            StartSessionResponse started = network.execute(new StartSessionRequest(login.getToken(), "device", 1,
                    Arrays.asList("presence", "im"), Collections.<String>emptyList(), false, caps, 0));
            network.aimsid = started.getAimsid();
            fetchUrl = started.getFetchBaseURL();
        }

        /** The subtypes of the webrtcMsg events fetched now. */
        List<String> signals() throws Exception {
            List<String> subtypes = new ArrayList<>();
            // Each fetch returns only what arrived since the last one. That is why the
            // incoming-call test sees the previous hang-up's DECLINE before the next ACCEPT.
            for (Event event : network.execute(new FetchEventsRequest(fetchUrl, 100)).getEvents()) {
                if (event instanceof WebRtcEvent) {
                    // subtype is a private field, so it is read by reflection. Events other than
                    // webrtc messages are skipped.
                    Field subtype = WebRtcEvent.class.getDeclaredField("subtype");
                    subtype.setAccessible(true);
                    subtypes.add((String) subtype.get(event));
                }
            }
            return subtypes;
        }

        void send(VoIPRequest request) throws Exception {
            network.execute(request);
        }
    }

    @Before
    public void signIn() throws Exception {
        app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        // Points the app's network layer at the server before any profile connects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("host_alias", server.getAlias()).commit();
        users++;
        // The app's own user signs in through the protocol first; its token, key, aimsid and fetch
        // URL are then copied into the profile data, so the profile resumes that session instead
        // of logging in.
        Peer self = new Peer("me" + users, Capabilities.CLIENT);
        peer = new Peer("bob" + users, Capabilities.CLIENT);
        audioOnly = new Peer("old" + users, new Capabilities(Collections.singletonList(Capabilities.VOIP), null));
        for (Peer buddy : new Peer[] {peer, audioOnly}) {
            // Both callers are added as buddies, so the app learns their capabilities from the
            // buddy list.
            self.network.execute(new AddBuddyRequest(buddy.aimId, "General", null, null, false));
        }
        // The list's diffs are read here, so that the profile keeps the name set below.
        self.signals();
        IcqProfileData data = new IcqProfileData();
        data.profileId = data.uin = self.aimId;
        data.token = self.network.session.token;
        data.sessionKey = self.network.session.sessionKey;
        data.aimsid = self.network.aimsid;
        data.fetchUrl = self.fetchUrl;
        profile = new ICQProfile(data);
        // Index 0 makes this the first profile, which the call code and the screens use.
        AppComponents.profileController.profiles.add(0, profile);
        profile.connect();
        waitFor(() -> profile.isOnline());
        // The name is set on the contact too, so the notification and the ringing screen's title
        // show "Bob".
        contact = profile.findOrCreateContact(peer.aimId, "Bob", true);
        contact.name = "Bob";
        App.getVoip().manualInit(app);
        // The main activity serves as the context for starting outgoing calls.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // Only the profile is removed; the server and its accounts live on for the next test.
        AppComponents.profileController.profiles.remove(profile);
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, about five seconds in
     * all. A last idle and an assert make a condition still false fail the test instead of
     * returning quietly.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private Intent nextActivity(Class<?> type) {
        Activity top = app.topActivity;
        // With an activity on top the intent was started from it; otherwise from the application.
        // Reading the intent consumes it, so each started activity can be taken only once.
        Intent intent = top == null ? shadowOf(app).getNextStartedActivity() : shadowOf(top).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<IMMessage> history() {
        FastArrayList<IMMessage> messages = new FastArrayList<>();
        // Collects the messages stored for Bob, in the order the assertions rely on, with the
        // newest last.
        AppComponents.messageController.collectMessages(contact, messages);
        return messages;
    }

    private VoipMessage lastCallEntry() {
        List<IMMessage> messages = history();
        // The newest entry must be a call record; a different message or an empty history makes
        // the cast or the index fail.
        return (VoipMessage) messages.get(messages.size() - 1);
    }

    /** Starts VoipService as the call asked and returns its foreground notification. */
    private VoipService startService() throws Exception {
        // The call asked for VoipService to start, and that request is taken from the
        // application's queue here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VoipService.class.getName(), intent.getComponent().getClassName());
        VoipService service = Robolectric.buildService(VoipService.class, intent).create().get();
        // onHandleIntent runs on its own thread while waitFor keeps idling the main looper until
        // the service has posted its foreground notification.
        new Thread(() -> service.onHandleIntent(intent)).start();
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        return service;
    }

    private ActivityController<CallActivity_> callOut() throws Exception {
        // Starting the call must succeed and must send Bob exactly one INVITE before the call
        // screen is built from the started intent.
        assertTrue(ContactPermissions.startCall(main, contact, false, StatValue.CallSource.LongTap));
        waitFor(() -> App.getVoip().getCall() != null);
        assertEquals(Collections.singletonList("INVITE"), peer.signals());
        return Robolectric.buildActivity(CallActivity_.class, nextActivity(CallActivity_.class)).setup();
    }

    private ActivityController<IncallActivity_> ringIn(boolean video) throws Exception {
        return ringIn(peer, video);
    }

    private ActivityController<IncallActivity_> ringIn(Peer peer, boolean video) throws Exception {
        // The invite names the app's user as the peer and asks for video or audio. The app has to
        // reach its waiting-for-answer state before the ringing screen is built.
        peer.send(VoIPRequest.createInviteRequest("peer=" + profile.getUid() + "&type=invite&data=" + (video ? "video" : "audio")));
        waitFor(() -> App.getVoip().hasWaitingForAnswer());
        return Robolectric.buildActivity(IncallActivity_.class, nextActivity(IncallActivity_.class)).setup();
    }

    @Test
    public void engineIsCreatedAtStartAndItsAbsenceIsToldOnACall() throws Exception {
        // The engine was made during the app's start, so it already reports a version, two cameras
        // and no Neon.
        assertNotNull(App.getVoip().getVoipInterface().GetVoipVersion());
        assertEquals(2, App.getVoip().getCameraCount());
        assertFalse(VoipBuilder2.HasNeon());
        assertEquals(VoipBuilder2.VideoSupported(), App.getVoip().isVideoAvailable());

        Class<?> impl = Class.forName("ru.pelraro.voip2.VoipImpl2");
        // The engine singleton and its two flags are saved and cleared so that a new Voip finds no
        // engine. The finally block restores them, because the later tests need the engine.
        Field self = field(impl, "_self");
        Object engine = self.get(null);
        self.set(null, null);
        field(impl, "_nativeLibsLoaded").set(null, false);
        field(impl, "_hasNeon").set(null, true);
        try {
            Voip missing = new Voip();
            assertFalse(missing.manualInit(app));
            assertNull(missing.getVoipInterface());
            assertFalse(missing.startCall(app, contact, false, StatValue.CallSource.LongTap));
            // Starting a call without an engine must say so in a toast; the toast's text is
            // compared with that resource string.
            assertEquals(app.getString(2131231452), ShadowToast.getTextOfLatestToast());
        } finally {
            self.set(null, engine);
            field(impl, "_nativeLibsLoaded").set(null, true);
            field(impl, "_hasNeon").set(null, false);
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only members declared on the given class itself, not inherited
        // ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void outgoingCallConnectsShowsTheNotificationAndEndsInHistory() throws Exception {
        CallActivity_ screen = callOut().get();
        VoipService service = startService();
        Notification note = shadowOf(service).getLastForegroundNotification();
        // The ongoing notification is titled with the contact's name.
        assertEquals("Bob", shadowOf(note).getContentTitle());

        peer.send(VoIPRequest.createAcceptRequest("peer=" + profile.getUid() + "&type=accept&data=audio"));
        waitFor(() -> App.getVoip().getCall().wasConnected());
        assertTrue(App.getVoip().getStreams().isConnected());
        // Advances the main looper's clock by 65 seconds, so the history entry records a duration
        // of 65 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));

        screen.findViewById(R.id.voip_hang_up).performClick();
        waitFor(() -> App.getVoip().getCall() == null);
        assertTrue(screen.isFinishing());
        // A local hang-up sends the peer a single DECLINE.
        assertEquals(Collections.singletonList("DECLINE"), peer.signals());
        // The service leaves the foreground once the call has ended.
        waitFor(() -> shadowOf(service).isForegroundStopped());
        VoipMessage entry = lastCallEntry();
        assertEquals(VoipMessage.Type.ENDED, entry.getType());
        assertEquals(65, entry.getDuration() / 1000);
        assertEquals(VoipData.HangupReason.Local, App.getVoip().getFinishState().getHangupReason());
    }

    /**
     * Waits for a connected call, then compares everything the peer has received since its last
     * fetch.
     */
    private void connected(List<String> signals) throws Exception {
        waitFor(() -> App.getVoip().getCall() != null && App.getVoip().getCall().wasConnected());
        assertEquals(signals, peer.signals());
    }

    /**
     * Waits until no call is left, then checks the newest history entry's type.
     */
    private void ended(VoipMessage.Type type) throws Exception {
        waitFor(() -> App.getVoip().getCall() == null);
        assertEquals(type, lastCallEntry().getType());
    }

    @Test
    public void incomingCallIsAcceptedWithOrWithoutVideoDroppedOrMissed() throws Exception {
        // Bob's client asserted video at its session start; the buddy list tells so.
        assertTrue(contact.canCallByVideo());
        IncallActivity_ ringing = ringIn(true).get();
        assertEquals("Bob", ((TextView) ringing.findViewById(R.id.title)).getText().toString());
        ringing.findViewById(R.id.voip_accept_video).performClick();
        // Answering by video sends one ACCEPT, closes the ringing screen and opens the call screen
        // with outgoing video.
        connected(Collections.singletonList("ACCEPT"));
        assertTrue(ringing.isFinishing());
        assertTrue(App.getVoip().getStreams().videoOut());
        nextActivity(CallActivity_.class);
        App.getVoip().dropAllCalls();
        ended(VoipMessage.Type.ENDED);

        ringIn(false).get().findViewById(R.id.voip_accept).performClick();
        // The DECLINE is the previous call's hang-up, which was never read; ACCEPT answers this
        // call.
        connected(Arrays.asList("DECLINE", "ACCEPT"));
        assertFalse(App.getVoip().getStreams().videoOut());
        App.getVoip().dropAllCalls();
        ended(VoipMessage.Type.ENDED);

        ringIn(false).get().findViewById(R.id.voip_decline).performClick();
        ended(VoipMessage.Type.DECLINED);
        // Pressing back on the ringing screen declines the call just like the button does.
        ringIn(false).get().onBackPressed();
        ended(VoipMessage.Type.DECLINED);
        // One DECLINE is the second call's hang-up and two are the declines, all read in a single
        // fetch.
        assertEquals(Arrays.asList("DECLINE", "DECLINE", "DECLINE"), peer.signals());

        ringIn(false);
        // The caller withdrawing before an answer leaves a missed call, not a declined one.
        peer.send(VoIPRequest.createDeclineRequest("peer=" + profile.getUid() + "&type=decline&data=audio"));
        ended(VoipMessage.Type.MISSED);

        // A caller whose client asserted no video is offered no video answer.
        assertTrue(profile.findContact(audioOnly.aimId).hasVoipCapabilities());
        IncallActivity_ noVideo = ringIn(audioOnly, true).get();
        // This caller declared no video, so the video answer button is hidden even though the
        // invite asks for video.
        assertEquals(View.GONE, noVideo.findViewById(R.id.voip_accept_video).getVisibility());
        noVideo.findViewById(R.id.voip_accept).performClick();
        waitFor(() -> App.getVoip().getCall() != null && App.getVoip().getCall().wasConnected());
        assertFalse(App.getVoip().getStreams().videoOut());
        App.getVoip().dropAllCalls();
        waitFor(() -> App.getVoip().getCall() == null);
    }

    @Test
    public void aBuddyAddedElsewhereWhoComesOnlineWithVideoIsOfferedTheVideoAnswer() throws Exception {
        String late = server.createAccount("late" + users, "pw");
        // A second session as the app's own user adds the buddy, so the app learns of it only from
        // its event stream.
        new Peer(profile.getUid(), Capabilities.CLIENT).network.execute(new AddBuddyRequest(late, "General", null, null, false));
        waitFor(() -> profile.findContact(late) != null);
        // The new buddy is offline and has declared nothing yet, so it has no call capabilities.
        assertFalse(profile.findContact(late).hasVoipCapabilities());

        Peer caller = new Peer(late, Capabilities.CLIENT);
        // Once the caller signs in and declares the full client capabilities, video support
        // reaches the app's contact.
        waitFor(() -> profile.findContact(late).voipGetVideoSupported());
        IncallActivity_ ringing = ringIn(caller, true).get();
        ringing.findViewById(R.id.voip_accept_video).performClick();
        waitFor(() -> App.getVoip().getCall() != null && App.getVoip().getCall().wasConnected());
        assertTrue(App.getVoip().getStreams().videoOut());
        App.getVoip().dropAllCalls();
        waitFor(() -> App.getVoip().getCall() == null);
    }

    /** Whether the camera capture runs. */
    private static boolean capturing() throws Exception {
        // Reads the private started flag of the VideoCapture singleton.
        return (Boolean) field(VideoCapture.class, "_started").get(VideoCapture.Get());
    }

    private static void cameras() {
        // Registers one back and one front camera under ids equal to their facing constants, so
        // the opened camera's id tells which side was chosen.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
    }

    /** The camera preview surface put into the screen's preview frame. */
    private static SurfaceView preview(View frame) {
        ViewGroup parent = (ViewGroup) frame;
        // The preview surface is added as the last child of the frame.
        return (SurfaceView) parent.getChildAt(parent.getChildCount() - 1);
    }

    /** Tells the preview's callbacks that its surface was created or destroyed, as the platform does. */
    private static void surface(SurfaceView preview, boolean created) {
        // The shadow surface holder never creates a real surface, so the screen's callbacks are
        // called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(preview.getHolder());
            } else {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
    }

    @Test
    public void aVideoAnswerCapturesOnTheCallScreenAlsoWhenItIsLeftAndShownAgain() throws Exception {
        cameras();
        ActivityController<IncallActivity_> ringing = ringIn(true);
        // Lets the ringing screen's delayed work run, after which its preview holder contains the
        // camera surface.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        SurfaceView selfie = preview(ringing.get().findViewById(R.id.voip_preview_holder));
        surface(selfie, true);
        // With the preview surface ready, a video invite starts the capture before the call is
        // answered.
        assertTrue(capturing());
        ringing.get().findViewById(R.id.voip_accept_video).performClick();
        Intent inCall = nextActivity(CallActivity_.class);
        // The ringing screen is torn down and its surface destroyed only after the call screen's
        // intent was taken. The capture must carry over to the call screen.
        ringing.pause().stop().destroy();
        surface(selfie, false);
        ActivityController<CallActivity_> call = Robolectric.buildActivity(CallActivity_.class, inCall).setup();
        SurfaceView shown = preview(call.get().findViewById(R.id.voip_preview_container));
        surface(shown, true);
        assertTrue(call.get().findViewById(R.id.voip_camera).isSelected() && capturing());
        // The call screen shows its camera button as on and captures from the front camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        call.pause().stop();
        // Leaving the screen destroys its surface, which stops the capture; showing it again with
        // a new surface starts it again.
        surface(shown, false);
        assertFalse(capturing());
        call.restart().resume();
        surface(preview(call.get().findViewById(R.id.voip_preview_container)), true);
        assertTrue(capturing());
        App.getVoip().dropAllCalls();
        ended(VoipMessage.Type.ENDED);
    }

    @Test
    public void inCallControlsChangeTheEngineAndTheScreen() throws Exception {
        cameras();
        CallActivity_ screen = callOut().get();
        peer.send(VoIPRequest.createAcceptRequest("peer=" + profile.getUid() + "&type=accept&data=audio"));
        connected(Collections.<String>emptyList());
        // The remote video view is the first child of the content view.
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof RenderView);
        View mute = screen.findViewById(R.id.voip_mute);
        mute.performClick();
        assertTrue(mute.isSelected() && App.getVoip().isMicrophoneMuted());
        View speaker = screen.findViewById(R.id.voip_speaker);
        speaker.performClick();
        assertTrue(speaker.isSelected() && App.getAudioHelper().audioManager.isSpeakerphoneOn());
        View cameraSwitch = screen.findViewById(R.id.voip_camera_switch);
        // The camera switch stays hidden while no video is being sent.
        assertEquals(View.GONE, cameraSwitch.getVisibility());
        SurfaceView preview = (SurfaceView) ((ViewGroup) screen.findViewById(R.id.voip_preview_container)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // A preview surface alone does not start the capture while outgoing video is off.
        assertFalse(capturing());
        screen.findViewById(R.id.voip_camera).performClick();
        assertTrue(App.getVoip().getStreams().videoOut() && screen.findViewById(R.id.voip_camera).isSelected());
        assertTrue(capturing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, cameraSwitch.getVisibility());
        boolean front = App.getVoip().isFrontCamera();
        // Switching flips the front/back choice. The capture goes on and reopens the back camera.
        cameraSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!front, App.getVoip().isFrontCamera());
        // The capture goes over to the chosen camera at once.
        assertTrue(capturing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.voip_camera).performClick();
        assertFalse(App.getVoip().getStreams().videoOut());
        assertFalse(capturing());
        screen.findViewById(R.id.voip_camera).performClick();
        assertTrue(capturing());
        // Turning video off and on again keeps the back camera that was chosen.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.voip_minimize).performClick();
        // Minimizing closes the call screen but leaves the call running.
        assertTrue(screen.isFinishing());
        assertTrue(App.getVoip().hasCall());
        App.getVoip().dropAllCalls();
        ended(VoipMessage.Type.ENDED);
        // Ending the call also stops the capture.
        assertFalse(capturing());
    }
}
