package ru.pelraro.instantmessanger.history;

import android.widget.ListView;

import com.cyrevia.mobile.controller.history.HistoryBlock;
import com.cyrevia.mobile.controller.history.LoadedHistoryBlock;
import com.cyrevia.mobile.controller.message.MessageController;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.chat.ChatTestSupport;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.sharing.urlsnip.UrlSnipMessage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.GetHistoryRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The message history kept by MessageStorage and MessageBatcher, history blocks and the
 * type registry.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ICQContact contact;
    private MessageStorage storage;

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test its own contact, so queries scoped to that contact
        // never see rows left by earlier tests.
        contact = ChatTestSupport.offlineProfile("me").findOrCreateContact("bob" + System.nanoTime(), "Bob", true);
        storage = MessageStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds MessageData with timestamp historyId * 1000 (history id 12 gives 12000) and prevId
     * linking it to the earlier row. It sets the incoming flag and RECEIVED status, and creates
     * the message through the type registry so its class matches the type. The insert must return
     * a positive row id, and the returned message keeps the inserted data.
     */
    private IMMessage stored(MessageType type, String content, long historyId, long prevId, boolean incoming) {
        MessageData data = new MessageData();
        data.type = type.value();
        data.content = content;
        data.timestamp = historyId * 1000;
        data.historyId = historyId;
        data.prevId = prevId;
        data.flags = incoming ? MessageData.FLAG_INCOMING : 0;
        data.deliveryStatus = DeliveryStatus.RECEIVED.ordinal();
        IMMessage message = MessageType.fromValue(data.type).create(data, contact);
        assertTrue(MessageStorage.insertMessage(message) > 0);
        return message;
    }

    @Test
    public void storageInsertsUpdatesQueriesCountsAndDeletesWithRelink() {
        // The rows form the chain 10 <- 11 <- 12, and only the first two are incoming, which the
        // unread count of 2 reflects.
        IMMessage first = stored(MessageType.TEXT, "one", 10, 0, true);
        IMMessage second = stored(MessageType.TEXT, "two", 11, 10, true);
        IMMessage third = stored(MessageType.STICKER, "ext:1:sticker:2", 12, 11, false);
        assertEquals(2, MessageStorage.getUnreadCount(contact));

        // The change is made on the message's own data object, and updateData writes it back for
        // that contact.
        second.getData().content = "two!";
        storage.updateData(contact, second.getData());
        // With true and a limit of 10 the texts come oldest first; with false and a limit of 2 the
        // first result is the newest text. The TEXT filter keeps the sticker out of both lists.
        List<IMMessage> texts = storage.queryMessages(contact, 10, true, MessageType.TEXT);
        assertEquals(Arrays.asList("one", "two!"), Arrays.asList(texts.get(0).getContent(), texts.get(1).getContent()));
        assertEquals("two!", storage.queryMessages(contact, 2, false, MessageType.TEXT).get(0).getContent());
        assertEquals(1, storage.queryMessages(contact, 10, true, MessageType.STICKER).size());

        // Deleting the middle row marks it deleted and relinks the chain: the third row's prevId
        // moves from 11 to 10, past the removed row.
        storage.deleteMessage(second, null);
        assertTrue(second.isDeleted());
        // The row is loaded again from the DAO by primary key, so the check reads the database
        // rather than the in-memory message.
        assertEquals(10L, (long) DaoSessionProvider.Holder.get().messageDataDao.load(third.getData().id).prevId);
        assertEquals(0, first.getPrevHistoryId());
    }

    @Test
    public void batcherDeletesStoredMessagesByHistoryIdInBatches() throws Exception {
        // Stores 600 chained rows with history ids 1 to 600 and collects the even ids 2, 4, ...,
        // 600, which is 300 ids.
        List<Long> ids = new ArrayList<>();
        for (long id = 1; id <= 600; id++) {
            stored(MessageType.TEXT, "m" + id, id, id - 1, true);
            if (id % 2 == 0) {
                ids.add(id);
            }
        }
        // The batcher is created with new, so its storage and controller fields are assigned by
        // hand before processing.
        MessageBatcher batcher = new MessageBatcher();
        batcher.messageStorage = storage;
        batcher.messageController = MessageController.getInstance(RuntimeEnvironment.getApplication());
        // The callback's Runnable counts the latch down, and the 20-second await bounds how long
        // the test waits for every batch.
        final CountDownLatch done = new CountDownLatch(1);
        batcher.processInBatches(ids, new RemoveByIdsCallback(batcher, contact, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        int deleted = 0;
        // A limit of 1000 returns all 600 rows. Exactly 300 must be deleted, each with an even
        // history id.
        for (IMMessage message : storage.queryMessages(contact, 1000, true)) {
            if (message.isDeleted()) {
                deleted++;
                assertEquals(0, message.getHistoryId() % 2);
            }
        }
        assertEquals(300, deleted);
    }

    @Test
    public void historyBlocksComeFromAGetHistoryResponse() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            ICQProfile alice = ChatTestSupport.signIn(server, "alice");
            server.createAccount("bob", "pw");
            WimNetwork network = alice.session.wimSession;
            // Three texts go from alice to bob before the history request, and the reply is
            // asserted to carry two of them.
            for (String text : new String[]{"a", "b", "c"}) {
                network.execute(new TextMessageRequest("bob", text, network.nextRequestId()));
            }
            GetHistoryResponse response = network.execute(new GetHistoryRequest(WimRequest.DEV_ID, network.session.token,
                    network.nextRequestId(), network.aimsid, "bob", -1, -2, 0, null));
            // The block ends at the reply's older message id, and the messages are copied into a
            // mutable list before build. After build they run in ascending history id and start
            // above the block's toHistoryId, and the block has an open start.
            LoadedHistoryBlock.Builder builder = new LoadedHistoryBlock.Builder();
            builder.block = HistoryBlock.ofEnd(alice.findOrCreateContact("bob", null, true), response.getOlderMsgId());
            builder.messages = new ArrayList<>(response.getMessages());
            builder.build();
            assertEquals(2, builder.messages.size());
            assertTrue(builder.messages.get(0).getHistoryId() < builder.messages.get(1).getHistoryId());
            assertTrue(builder.block.toHistoryId < builder.messages.get(0).getHistoryId());
            assertTrue(HistoryBlock.isOpenStart(builder.block));
            assertTrue(HistoryBlock.isPoint(HistoryBlock.empty(contact)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void typeRegistryRebuildsStoredTypesAndRewritesLegacyOnes() {
        // Every enum value must round-trip through value() and fromValue(), while 0 maps to no
        // type.
        for (MessageType type : MessageType.values()) {
            assertEquals(type, MessageType.fromValue(type.value()));
        }
        assertNull(MessageType.fromValue(0));
        // A stored legacy web-app row whose JSON has message.title becomes a TEXT message with the
        // title as its content. When only fallback_text is present, that text is used instead.
        IMMessage webapp = stored(MessageType.WEBAPP_LEGACY, "{\"message\":{\"title\":\"T\"}}", 20, 0, true);
        assertEquals(MessageType.TEXT, webapp.getContentType());
        assertEquals("T", webapp.getContent());
        IMMessage fallback = MessageType.WEBAPP_LEGACY.create(data("{\"fallback_text\":\"F\"}", 11), contact);
        assertEquals("F", fallback.getContent());
        // Raw type 15 holding an image URL is rebuilt as a UrlSnipMessage, and its data type is
        // rewritten to URL_SNIP's value.
        IMMessage image = MessageType.fromValue(15).create(data("http://img.messenger.example/a.png", 15), contact);
        assertTrue(image instanceof UrlSnipMessage);
        assertEquals(MessageType.URL_SNIP.value(), image.getData().type);
        // For raw type 12 the content must still parse as JSON and keep the original URL.
        IMMessage video = MessageType.fromValue(12).create(data("{\"mOriginalUrl\":\"http://v.messenger.example/1\"}", 12), contact);
        assertTrue(JsonParser.parseString(video.getData().content).toString().contains("http://v.messenger.example/1"));
    }

    /**
     * Sets only type and content and inserts nothing, so messages created from it are never
     * stored.
     */
    private static MessageData data(String content, int type) {
        MessageData data = new MessageData();
        data.type = type;
        data.content = content;
        return data;
    }

    /** The texts of the chat's rows, top first. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((IMMessage) list.getAdapter().getItem(i)).getContent());
        }
        return texts;
    }

    /** Opens the chat on the main screen and gives its rows. */
    private static ListView open(MainActivity main, ICQContact chat) {
        // Pending transactions run at once, so the chat fragment is attached in
        // android.R.id.content before its list is looked up.
        AppComponents.chatController.showChat(main, chat, null);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.chat_messages);
    }

    /** Scrolls the chat to its top until it shows the rows. */
    private static void scrollUpTo(final ListView list, final int rows) throws Exception {
        // Each poll either sees the wanted row count or moves the selection back to row 0. This
        // keeps the list at its top while older pages arrive.
        SignedIn.waitFor(() -> {
            if (list.getAdapter().getCount() == rows) {
                return true;
            }
            list.setSelection(0);
            return false;
        });
    }

    @Test
    public void scrollingToTheTopOfAChatBringsTheHistoryBeforeItsOldestRowUntilNoneIsOlder() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        ICQProfile alice = null;
        try {
            server.createAccount("alice", "pw");
            server.createAccount("bob", "pw");
            WimNetwork bob = SignedIn.session(server, "bob");
            List<String> texts = new ArrayList<>();
            // 56 messages before alice signs in, from the start of a second so that the first ones
            // share it, and two while the app runs.
            server.setClockOffset(-1);
            // Sending starts within the first 200 ms of a second, so the first messages fall in
            // the same second.
            SignedIn.waitFor(() -> System.currentTimeMillis() % 1000 < 200);
            for (int i = 1; i <= 56; i++) {
                // The loop index doubles as the request id, and texts records the order the rows
                // must show.
                bob.execute(new TextMessageRequest("alice", "b" + i, i));
                texts.add("b" + i);
            }
            AppComponents.profileController.addProfile(alice = ChatTestSupport.signIn(server, "alice"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.waitFor(alice::isOnline);
            // The clock offset is restored before the live messages, so "w" and "w2" carry current
            // time.
            server.setClockOffset(0);
            bob.execute(new TextMessageRequest("alice", "w", 57));
            texts.add("w");
            final ICQContact chat = alice.findOrCreateContact("bob", null, true);
            // The chat is opened only after the message controller holds a message set for it.
            SignedIn.waitFor(() -> AppComponents.messageController.messageSets.find(chat) != null);

            // It opens at its newest row with the one block before it, and keeps the newest in view.
            ListView list = open(main, chat);
            // A last visible position of 50 means 51 rows are loaded out of 57, and a first
            // visible position above 0 shows the list sits at its bottom. When "w2" arrives, the
            // last position moves to 51, so the list keeps the newest row in view.
            SignedIn.waitFor(() -> list.getLastVisiblePosition() == 50);
            assertTrue(list.getFirstVisiblePosition() > 0);
            bob.execute(new TextMessageRequest("alice", "w2", 58));
            texts.add("w2");
            SignedIn.waitFor(() -> list.getLastVisiblePosition() == 51);
            // The list scrolls up until all 58 rows (56 early, "w" and "w2") are loaded, and they
            // must match the sending order.
            scrollUpTo(list, 58);
            assertEquals(texts, rows(list));

            // After a new start, with nothing in memory but the stored rows, it shows its latest
            // stored rows and then the stored ones before them, all in history order.
            ThreadPool.getInstance().getDatabaseTasksThread().submit(() -> null).get();
            // Profiles and message sets are emptied before App.onCreate runs again, so the
            // reopened chat can build only from what was stored.
            AppComponents.profileController.profiles.clear();
            AppComponents.messageController.clear();
            ((App) RuntimeEnvironment.getApplication()).onCreate();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView restarted = open(main, AppComponents.profileController.getCurrentProfile().findOrCreateContact("bob", null, true));
            scrollUpTo(restarted, 58);
            assertEquals(texts, rows(restarted));
        } finally {
            // The profile list and the stored profile rows are cleared, so later tests do not
            // start with alice signed in.
            AppComponents.profileController.profiles.clear();
            DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
            server.stop();
        }
    }
}
