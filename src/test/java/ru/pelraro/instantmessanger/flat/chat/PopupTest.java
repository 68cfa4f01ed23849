/*
 * Drives PopupChatActivity under Robolectric against a running StandInServer, where "alice" is
 * signed in and online and a uniquely named peer is her contact bob. Helpers open the popup for
 * bob and type and send a reply. They then run by hand each PopupSendMessageService intent the
 * click queued, and poll bob's history on the database thread until outgoing messages reach a
 * given delivery status. The tests cover paging stored messages, splitting a long reply into parts
 * with distinct request ids, a failed offline reply, and the blank reply that opens the main chat.
 * They also cover IMs arriving while no screen is on top, and replying after signing out and in
 * again.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrevia.mobile.registration.RegistrationActivity;
import com.cyrevia.mobile.registration.RegistrationActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An IM while no screen is on top opens the popup; it pages a contact's messages and
 * replies through PopupSendMessageService.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private StandInServer server;
    private ICQProfile profile;
    private IMContact bob;
    /**
     * The nanoTime suffix makes the peer login differ between test instances.
     */
    private final String peer = "bob" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        profile = ChatTestSupport.signIn(server, "alice");
        // Puts the profile online before bob is created; one test later calls updateState(false,
        // null) to take it offline.
        profile.updateState(true, null);
        server.createAccount(peer, "pw");
        bob = profile.findOrCreateContact(peer, "Bob", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs create, start and resume, so the returned popup already has its views for bob,
     * who is passed in through PopupRequests.putContact.
     */
    private PopupChatActivity openPopup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupChatActivity.class);
        PopupRequests.putContact(intent, bob);
        return Robolectric.buildActivity(PopupChatActivity.class, intent).setup().get();
    }

    /** Types the text in the popup, sends it and returns the service intents it started. */
    private static Intent[] reply(PopupChatActivity popup, String text, int parts) {
        ((EditText) popup.findViewById(R.id.chat_input_field)).setText(text);
        popup.findViewById(R.id.chat_send_button).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[parts];
        // Robolectric only records service starts, so each queued intent is run here in order with
        // start ids 1, 2, and so on; parts must match the number of starts the click queued.
        for (int i = 0; i < parts; i++) {
            started[i] = app.getNextStartedService();
            Robolectric.buildService(PopupSendMessageService.class, started[i]).create().startCommand(0, i + 1);
        }
        return started;
    }

    /**
     * Tries up to 100 times, 50 ms apart (about 5 seconds), and returns the outgoing messages with
     * the given status as soon as there are at least count of them; otherwise it fails with "not
     * stored".
     */
    private List<IMMessage> waitForStored(int count, DeliveryStatus status) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<IMMessage> stored = ThreadPool.getInstance().getDatabaseTasksThread().submit(new Callable<List<IMMessage>>() {
                @Override
                public List<IMMessage> call() {
                    // Only bob's last 10 text messages are read, so a count above 10 could never
                    // be reached.
                    return AppComponents.messageHistory.queryMessages(bob, 10, true, MessageType.TEXT);
                }
            }).get();
            List<IMMessage> outgoing = new ArrayList<>();
            for (IMMessage message : stored) {
                if (!message.isIncoming() && message.getDeliveryStatus() == status) {
                    outgoing.add(message);
                }
            }
            if (outgoing.size() >= count) {
                return outgoing;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not stored");
    }

    @Test
    public void popupPagesMessagesAndSendsSplitRepliesWithRequestIds() throws Exception {
        // One incoming message of each kind the pager renders differently: text, sticker and
        // shared image.
        final List<IMMessage> incoming = Arrays.asList(
                new IMMessage(bob, MessageType.TEXT, true, "how are you?", 0, 1),
                new IMMessage(bob, MessageType.STICKER, true, "ext:1:sticker:2", 0, 2),
                MediaMessage.createFromParts(bob, MessageType.SHARED_IMAGE, true, "photo", 0, 3));
        // Blocking on get() means all three are handed to messageController before the popup
        // opens.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(new Runnable() {
            @Override
            public void run() {
                for (IMMessage message : incoming) {
                    AppComponents.messageController.addMessage(message);
                }
            }
        }).get();
        PopupChatActivity popup = openPopup();
        ViewPager pager = popup.findViewById(R.id.popup_pager);
        // The pager fills asynchronously, so this sleeps and drains the main looper up to 100
        // times until three pages exist.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 is a plain TextView with the text; the sticker page contains sticker_image and
        // the image page contains pager_displayable.
        assertEquals("how are you?", ((TextView) pager.getAdapter().instantiateItem(pager, 0)).getText().toString());
        assertNotNull(((View) pager.getAdapter().instantiateItem(pager, 1)).findViewById(R.id.sticker_image));
        assertNotNull(((View) pager.getAdapter().instantiateItem(pager, 2)).findViewById(R.id.pager_displayable));

        // 4005 characters: the assertions expect the send to become two service intents, one with
        // 4000 characters and one with the remaining "aaaaa".
        char[] longText = new char[4000 + 5];
        Arrays.fill(longText, 'a');
        Intent[] started = reply(popup, new String(longText), 2);
        assertEquals(4000, started[0].getStringExtra("chat_message").length());
        assertEquals("aaaaa", started[1].getStringExtra("chat_message"));
        // Each part has its own popup_req_id, and every stored SENT message must carry one of the
        // two and a positive history id.
        assertNotEquals(started[0].getLongExtra("popup_req_id", 0), started[1].getLongExtra("popup_req_id", 0));
        for (IMMessage sent : waitForStored(2, DeliveryStatus.SENT)) {
            assertTrue(sent.getHistoryId() > 0);
            assertTrue(sent.getReqId() == started[0].getLongExtra("popup_req_id", 0)
                    || sent.getReqId() == started[1].getLongExtra("popup_req_id", 0));
        }
    }

    @Test
    public void offlineReplyIsStoredFailedAndBlankReplyOpensTheChat() throws Exception {
        PopupChatActivity popup = openPopup();
        // Going offline after the popup is open makes the send fail, yet the reply is still
        // stored, with FAILED status and the intent's request id.
        profile.updateState(false, null);
        Intent started = reply(popup, "later", 1)[0];
        IMMessage failed = waitForStored(1, DeliveryStatus.FAILED).get(0);
        assertEquals("later", failed.getContent());
        assertEquals(started.getLongExtra("popup_req_id", 0), failed.getReqId());

        ((EditText) popup.findViewById(R.id.chat_input_field)).setText("  ");
        // Input of only spaces sends nothing; instead it starts MainActivity for bob with
        // open_gallery set and finishes the popup.
        popup.findViewById(R.id.chat_send_button).performClick();
        Intent chat = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("open_gallery", false));
        assertEquals(bob.getContactId(), chat.getStringExtra("contact_id"));
        assertTrue(popup.isFinishing());
    }

    /** Waits until the chat with bob holds that many messages. */
    private void waitForHistory(int count) throws Exception {
        // Each check of the condition counts bob's messages of any type (at most 10) on the
        // database thread and blocks for the answer.
        SignedIn.waitFor(() -> ThreadPool.getInstance().getDatabaseTasksThread().submit(
                () -> AppComponents.messageHistory.queryMessages(bob, 10, true).size() == count).get());
    }

    @Test
    public void imsWhileNoScreenIsOnTopGoToOnePopupThatReplies() throws Exception {
        // A second signed-in profile sends the IMs as the peer; it is taken off the app's profile
        // list again and only its network session is used.
        ICQProfile sender = ChatTestSupport.signIn(server, peer);
        AppComponents.profileController.profiles.remove(sender);
        // Connecting alice's profile lets her receive the two IMs sent next.
        profile.connect();
        sender.session.wimSession.execute(new TextMessageRequest("alice", "hello", 1));
        sender.session.wimSession.execute(new TextMessageRequest("alice", "are you there?", 2));
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        // started[0] keeps the first popup intent the incoming IMs caused.
        SignedIn.waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
        waitForHistory(2);
        // Each IM started the popup; being single-top, the one shown takes the later intents.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), PopupChatActivity.class), 0).launchMode);
        // Only the first intent builds the activity; the later ones are delivered through
        // newIntent, as a single-top activity already on top would get them.
        ActivityController<PopupChatActivity> shown = Robolectric.buildActivity(PopupChatActivity.class, started[0]).setup();
        for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
            assertEquals(PopupChatActivity.class.getName(), next.getComponent().getClassName());
            shown.newIntent(next);
        }
        PopupChatActivity popup = shown.get();
        final ViewPager pager = popup.findViewById(R.id.popup_pager);
        SignedIn.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("are you there?", ((TextView) pager.getAdapter().instantiateItem(pager, 1)).getText().toString());

        // Checked from the sender's side: its events are fetched up to 20 times, and the first
        // message text of any HistoryDialogState event is taken.
        reply(popup, "yes", 1);
        String received = null;
        for (int i = 0; i < 20 && received == null; i++) {
            for (Event event : sender.session.wimSession.execute(new FetchEventsRequest(sender.profileData.fetchUrl, 200)).getEvents()) {
                if (event instanceof HistoryDialogState) {
                    received = ((HistoryDialogState) event).getMessages().get(0).getText();
                }
            }
        }
        assertEquals("yes", received);

        // An IM while the popup is on top goes to it.
        sender.session.wimSession.execute(new TextMessageRequest("alice", "ok", 3));
        // Four messages: the two received, the reply, and "ok".
        waitForHistory(4);
        // Even with the popup on top, the incoming IM starts a popup intent.
        Intent next = app.getNextStartedActivity();
        assertEquals(PopupChatActivity.class.getName(), next.getComponent().getClassName());
        shown.newIntent(next);
        // The pager goes from 2 pages to 3, so the reply "yes" is not paged, only bob's incoming
        // messages are.
        SignedIn.waitFor(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void afterManualOfflineAndSigningInAgainTheReplyIsSent() throws Exception {
        // Signs out from the main drawer, then logs in again through a login-type
        // RegistrationActivity with the same account and password.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_drawer_sign_out).performClick();
        SignedIn.waitFor(main::isFinishing);
        Activity login = Robolectric.buildActivity(RegistrationActivity_.class, RegistrationActivity_.createIntentBuilder(main)
                .withType(RegistrationActivity.Type.Login).get()).setup().get();
        ((EditText) login.findViewById(R.id.reg_first)).setText("alice");
        ((EditText) login.findViewById(R.id.reg_password)).setText("pw");
        login.findViewById(R.id.reg_next).performClick();
        SignedIn.waitFor(login::isFinishing);
        // A fresh MainActivity is built, and the wait ends once the new current profile reports
        // online.
        Robolectric.buildActivity(MainActivity.class).setup();
        SignedIn.waitFor(() -> AppComponents.profileController.getCurrentProfile().isOnline());

        // The sign-out's own service start is not the reply's.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        reply(openPopup(), "back again", 1);
        // SENT status shows the reply went through after signing in again.
        assertEquals("back again", waitForStored(1, DeliveryStatus.SENT).get(0).getContent());
    }
}
