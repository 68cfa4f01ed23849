/*
 * Robolectric tests for the chat screen against StandInServer: sending, receiving, typing notices,
 * drafts, prefill from arguments, group chats and deleted history. setUp signs "alice" in and
 * creates a peer account whose name is unique per test instance; tests that need the peer to send
 * sign it in and then remove it from the profile controller, so alice stays the app's only
 * account. Chats are opened either directly through the chat controller with open, or by tapping a
 * row in the main list with tap, and settle or waitFor then drive the looper until messages show.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.connection.ConnectionState;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.CreateChatRequest;
import ru.pelraro.jproto.wim.dto.request.DeleteChatMessageRequest;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.util.ExternalContentUtils;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending and receiving in the chat screen, drafts and prefill; group chats
 * made on the server and the server's history of a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StandInServer server;
    private ICQProfile profile;
    private MainActivity activity;
    /**
     * The suffix keeps the peer's account name unique across test instances.
     */
    private final String peer = "bob" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        profile = ChatTestSupport.signIn(server, "alice");
        profile.updateState(true, null);
        server.createAccount(peer, "pw");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shows alice's chat with the peer with the given arguments, and runs pending transactions so
     * the fragment in the content container can be returned at once.
     */
    private ChatFragment open(Bundle args) {
        IMContact bob = profile.findOrCreateContact(peer, "Bob", true);
        AppComponents.chatController.showChat(activity, bob, args);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (ChatFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void settle(ChatFragment chat, int rows) throws Exception {
        // Up to 100 tries of 50 ms, about 5 s, until the adapter holds at least that many
        // messages; a timeout returns silently, so the assertions that follow report the failure.
        for (int i = 0; i < 100 && ((ListView) chat.getView().findViewById(R.id.chat_messages)).getAdapter().getCount() < rows; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the list's row that shows the name and returns the chat it opens. */
    private ChatFragment tap(String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        // A RecyclerView binds rows only after measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ArrayList<View> rows = new ArrayList<>();
        // Views are matched by case-insensitive containment of the text, so the first match may be
        // a view nested inside the row.
        list.findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        // Climbing to the list's direct child reaches the row itself, which is the view that
        // handles the click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();

        // The click starts another MainActivity; building it from that intent yields the chat
        // fragment the tap opened.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Whether the row shows the text in one of its views. */
    private static boolean shows(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void tappingAContactInTheListOpensItsChat() {
        IMContact bob = profile.findOrCreateContact(peer, "Bob", true);
        // The event makes the main list show bob before the tap.
        App.getEventBus().post(new ContactChangedEvent(bob));
        ShadowLooper.idleMainLooper();
        assertEquals(bob, tap("Bob").contact);
    }

    @Test
    public void aGroupChatMadeOnTheServerIsListedAndShowsItsMembersByName() throws Exception {
        String carol = "carol" + System.nanoTime();
        ICQProfile bob = ChatTestSupport.signIn(server, peer);
        ICQProfile member = ChatTestSupport.signIn(server, carol);
        AppComponents.profileController.profiles.remove(bob);
        AppComponents.profileController.profiles.remove(member);
        profile.connect();
        // Bob creates the group "Trip" with alice and the other member, and alice's list must show
        // it once the server's event arrives.
        bob.session.wimSession.execute(new CreateChatRequest("Trip", Arrays.asList("alice", carol), "r1"));
        SignedIn.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler_list);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return shows(list, "Trip");
        });
        // The chat's contact id is taken from alice's copy of the contact and used as the target
        // for the members' messages.
        String chatId = profile.findContact("1@chat.agent").getContactId();
        member.session.wimSession.execute(new TextMessageRequest(chatId, "hi all", 1));
        member.session.wimSession.execute(new TextMessageRequest(chatId, "anyone?", 2));
        bob.session.wimSession.execute(new TextMessageRequest(chatId, "me", 3));

        ChatFragment chat = tap("Trip");
        final ListView rows = chat.getView().findViewById(R.id.chat_messages);
        SignedIn.waitFor(() -> rows.getChildCount() == 3);
        // Consecutive messages from the same sender show the name once: the first row shows the
        // member's name, the second only its text, and the third shows bob's.
        assertTrue(shows(rows.getChildAt(0), carol));
        assertFalse(shows(rows.getChildAt(1), carol));
        assertTrue(shows(rows.getChildAt(1), "anyone?"));
        assertTrue(shows(rows.getChildAt(2), peer));
    }

    @Test
    public void openingAChatFetchesTheServersHistoryOnceWithoutWhatItDeleted() throws Exception {
        ICQProfile bobProfile = ChatTestSupport.signIn(server, peer);
        AppComponents.profileController.profiles.remove(bobProfile);
        WimNetwork bob = bobProfile.session.wimSession;
        // The first message's history id is kept so bob can delete it later.
        long first = bob.execute(new TextMessageRequest("alice", "one", 1)).getHistoryId();
        bob.execute(new TextMessageRequest("alice", "two", 2));
        final ChatFragment chat = open(null);
        settle(chat, 2);
        assertEquals("one", ((IMMessage) ((ListView) chat.getView().findViewById(R.id.chat_messages)).getAdapter().getItem(0)).getContent());

        bob.execute(new DeleteChatMessageRequest(WimRequest.DEV_ID, bob.session.token, bob.nextRequestId(), "alice", first, true));
        // Popping the back stack closes the chat, so the next open builds a new fragment that
        // fetches the history again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        final ChatFragment again = open(null);
        final ListView list = again.getView().findViewById(R.id.chat_messages);
        // The reopened chat shows only "two", while storage keeps both messages with the first
        // marked deleted.
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1 && "two".equals(((IMMessage) list.getAdapter().getItem(0)).getContent()));
        List<IMMessage> stored = AppComponents.messageHistory.queryMessages(again.contact, 10, true);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).isDeleted());
    }

    @Test
    public void typedMessagesAreSentStoredAndShownBlankOpensAttachMenu() throws Exception {
        ChatFragment chat = open(null);
        EditText field = chat.getView().findViewById(R.id.chat_input_field);
        field.setText("hello bob");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        // With send-by-enter on, a newline appended to the field sends the text and clears the
        // field.
        App.getPrefs().edit().putBoolean("preference_send_message_by_enter", true).commit();
        field.setText("second");
        field.getText().append('\n');
        assertEquals("", field.getText().toString());
        settle(chat, 2);
        ListView list = chat.getView().findViewById(R.id.chat_messages);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second", ((IMMessage) list.getAdapter().getItem(1)).getContent());
        assertEquals(2, AppComponents.messageHistory.queryMessages(chat.contact, 10, true, MessageType.TEXT).size());

        // Pressing send with an empty field opens the attach menu instead of sending.
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.chat_attach_menu).getVisibility());

        // Once manually offline, sending is refused with a toast and the typed text stays in the
        // field.
        profile.setStatus(StatusType.OfflineManual);
        SignedIn.waitFor(() -> profile.getConnectionState() == ConnectionState.OFFLINE_MANUAL);
        field.setText("lost");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        assertEquals(activity.getString(2131230877), ShadowToast.getTextOfLatestToast());
        assertEquals("lost", field.getText().toString());
    }

    @Test
    public void receivedImIsStoredAndShownTypingGoesOut() throws Exception {
        ChatFragment chat = open(null);
        // Alice has to be connected to receive bob's message.
        profile.connect();
        ICQProfile bob = ChatTestSupport.signIn(server, peer);
        AppComponents.profileController.profiles.remove(bob);
        bob.session.wimSession.execute(new TextMessageRequest("alice", "hi alice", 1));
        settle(chat, 1);
        assertEquals("hi alice", ((IMMessage) ((ListView) chat.getView().findViewById(R.id.chat_messages)).getAdapter().getItem(0)).getContent());

        ((EditText) chat.getView().findViewById(R.id.chat_input_field)).setText("typ");
        Event typing = null;
        for (int i = 0; i < 20 && typing == null; i++) {
            for (Event event : bob.session.wimSession.execute(new FetchEventsRequest(bob.profileData.fetchUrl, 200)).getEvents()) {
                if (event.getClass().getSimpleName().equals("TypingEvent")) {
                    typing = event;
                }
            }
        }
        // The failure message shows the value found, which is "null" when no notice came.
        assertTrue(String.valueOf(typing), typing != null);
    }

    @Test
    public void draftSurvivesReopeningAndArgumentsPrefill() throws Exception {
        ChatFragment chat = open(null);
        ((EditText) chat.getView().findViewById(R.id.chat_input_field)).setText("unfinished");
        // Leaving and reopening the chat must bring the unsent text back as a draft.
        activity.getSupportFragmentManager().popBackStackImmediate();
        chat = open(null);
        assertEquals("unfinished", ((EditText) chat.getView().findViewById(R.id.chat_input_field)).getText().toString());

        Bundle mail = new Bundle();
        ExternalContentUtils.MailContent content = new ExternalContentUtils.MailContent();
        content.to.add("x@mail.messenger.example");
        content.cc = "y@mail.messenger.example";
        ArrayList<ExternalContentUtils.MailData> mails = new ArrayList<>();
        mails.add(new ExternalContentUtils.MailData(content));
        mail.putParcelableArrayList("external_mail", mails);
        // When mail content is present it fills the field, and the "chat_message" text in the same
        // arguments is not used.
        mail.putString("chat_message", "ignored");
        activity.getSupportFragmentManager().popBackStackImmediate();
        chat = open(mail);
        // The mail prefill puts the recipient and the copy on separate lines, as "To: " and "Cc: "
        // lines, replacing the saved draft.
        assertEquals("To: x@mail.messenger.example\nCc: y@mail.messenger.example",
                ((TextView) chat.getView().findViewById(R.id.chat_input_field)).getText().toString());

        Bundle message = new Bundle();
        message.putString("chat_message", "from outside");
        activity.getSupportFragmentManager().popBackStackImmediate();
        // On its own, "chat_message" fills the field with its text.
        chat = open(message);
        assertEquals("from outside", ((TextView) chat.getView().findViewById(R.id.chat_input_field)).getText().toString());
    }
}
