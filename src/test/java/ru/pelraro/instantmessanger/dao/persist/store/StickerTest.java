/*
 * Robolectric tests for stickers in the chat and the sticker store, run against StandInServer.
 * setUp signs "alice" in and adds two packs on the server; each test then signs a fresh "bob"
 * account in and removes it from the profile controller, so alice stays the app's account while
 * bob's session can send to her or fetch what she sent. Store calls report through StoreEvent on
 * the app's event bus, and next reads those events in order, idling the main looper until each
 * arrives.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevia.mobile.ui.message.StickerMessageView;
import com.cyrevia.mobile.ui.message.TextMessageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.chat.ChatTestSupport;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.StickerRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState;
import ru.pelraro.networking.store.StickersRequest;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A sticker goes out and shows in the chat, a received one shows as a sticker; the store
 * lists, installs, removes and preloads packs from the stand-in and refreshes its short list; the
 * chat's sticker panel sends the installed packs' stickers and adds and removes packs.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private StandInServer server;
    private ICQProfile profile;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        profile = ChatTestSupport.signIn(server, "alice");
        profile.updateState(true, null);
        // Pack 1 has three stickers sized 160 by 120 and pack 2 has two; the panel test treats
        // pack 2 as the paid one.
        server.stickers.addPack(1, true, 3, 160, 120);
        server.stickers.addPack(2, false, 2, 100, 100);
        // The store's list cache lives as long as the process, across tests.
        StoreApi.invalidateCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next store event; the bus hands events over on the main thread. */
    private static StoreEvent next(BlockingQueue<StoreEvent> events) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; the main looper is idled because events arrive on
        // the main thread. A timeout returns null, so the caller's .type then throws.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return events.poll();
    }

    @Test
    public void stickerIsSentAndShownStoreInstallsRemovesAndPreloadsPacks() throws Exception {
        // The nanoTime suffix gives each run an account name that was not used before.
        String peer = "bob" + System.nanoTime();
        ICQProfile bobProfile = ChatTestSupport.signIn(server, peer);
        // Removing bob leaves alice as the app's only profile, while bob's session stays open on
        // the server for reading what alice sends.
        AppComponents.profileController.profiles.remove(bobProfile);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IMContact bob = profile.findOrCreateContact(peer, "Bob", true);
        AppComponents.chatController.showChat(activity, bob, null);
        // Running pending transactions attaches the chat fragment before it is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        IMMessage sticker = ContactPermissions.sendSticker(bob, "ext:1:sticker:2", null);
        ListView rows = chat.getView().findViewById(R.id.chat_messages);
        // Up to 100 tries of 20 ms, until the sticker is marked SENT and the list has built a row.
        for (int i = 0; i < 100 && (sticker.getDeliveryStatus() != DeliveryStatus.SENT || rows.getChildCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(MessageType.STICKER, sticker.getContentType());
        assertEquals(DeliveryStatus.SENT, sticker.getDeliveryStatus());
        assertTrue(rows.getChildAt(0) instanceof StickerMessageView);
        String received = null;
        // A fetch with a 200 timeout returns bob's events; the first message of the dialog state
        // carries the sticker id as its text, and the last matching event wins.
        for (Event event : bobProfile.session.wimSession.execute(new FetchEventsRequest(bobProfile.profileData.fetchUrl, 200)).getEvents()) {
            if (event instanceof HistoryDialogState) {
                received = ((HistoryDialogState) event).getMessages().get(0).getText();
            }
        }
        assertEquals("ext:1:sticker:2", received);

        Store store = App.getStore();
        String url = StoreApi.buildUrl("openstore/contentlist", "");
        // The content list is fetched synchronously and handed to the store together with the URL
        // it came from.
        store.updateStickers(new StickersRequest<>(url, StickersAnswer.class).executeSync().result, url);
        assertTrue(store.hasPack(1));
        assertEquals("https://c.cyrevia.com/store/stickers/1/2/" + Store.getDensityBucket() + ".png", store.getStickerUrl(1, 2));
        Size size = store.getStickerSize(1, 2);
        // The aspect ratio is compared by cross-multiplying, with no division: a 320 by 240 size
        // gives 320 × 120 = 240 × 160 = 38400.
        assertEquals(size.w * 120, size.h * 160);

        final BlockingQueue<StoreEvent> events = new LinkedBlockingQueue<>();
        // The handler only queues the events; next reads them off in order.
        App.getEventBus().subscribe(new EventHandler<StoreEvent>(StoreEvent.class) {
            @Override
            public void handle(StoreEvent event) {
                events.add(event);
            }
        });
        ItemData pack = StoreApi.showcaseRequest(profile.uin).executeSync().result.data.getItem(1);
        store.buyPack(profile, pack);
        assertEquals(StoreEvent.Type.PENDING, next(events).type);
        // A purchase reports PENDING, then INSTALLED.
        assertEquals(StoreEvent.Type.INSTALLED, next(events).type);
        assertTrue(server.stickers.isPurchased(profile.uin, 1));
        store.buyPack(profile, pack);
        // The second purchase's first event is skipped; the one after it is the error, with 409
        // (HTTP Conflict) as the reason.
        next(events);
        StoreEvent again = next(events);
        assertEquals(StoreEvent.Type.ERROR, again.type);
        assertEquals(409, again.reason);
        store.uninstallPack(profile, pack);
        next(events);
        // Removal reports through the same two steps, then the pack counts as deleted in the store
        // and as not bought on the server.
        assertEquals(StoreEvent.Type.UNINSTALLED, next(events).type);
        assertFalse(server.stickers.isPurchased(profile.uin, 1));
        assertTrue(store.isPackDeleted(1));

        store.schedulePreload();
        String preview = AndroidUtils.normalizeSpaces(store.getStickerPreviewUrl(1, 3));
        // Preloading runs in the background, so the test polls the file cache for pack 1's preview
        // for up to 200 × 20 ms.
        for (int i = 0; i < 200 && !App.getInstance().storage.fileCache.fileFor(preview).exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(App.getInstance().storage.fileCache.fileFor(preview).exists());
        assertFalse(App.getInstance().storage.fileCache.fileFor(store.getStickerPreviewUrl(2, 1)).exists());

        // run() is called directly, so the flag it sets can be checked right after.
        new ShortListUpdater(store).run();
        assertTrue(App.getPrefs().getBoolean("STORE_HAS_NEW_PACKS", false));
    }

    /** Bob's account, signed in on the server but not the app's, and Alice's chat with him. */
    private ICQProfile bobProfile;

    /**
     * Signs a new bob account in, takes it out of the profile controller and opens alice's chat
     * with him; executePendingTransactions attaches the fragment before it is looked up.
     */
    private ChatFragment openChatWithBob() throws Exception {
        String peer = "bob" + System.nanoTime();
        bobProfile = ChatTestSupport.signIn(server, peer);
        AppComponents.profileController.profiles.remove(bobProfile);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppComponents.chatController.showChat(activity, profile.findOrCreateContact(peer, "Bob", true), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (ChatFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aReceivedStickerIsStoredAndShownAsOneOtherTextStaysText() throws Exception {
        ChatFragment chat = openChatWithBob();
        // Alice has to be connected to receive what bob sends.
        profile.connect();
        bobProfile.session.wimSession.execute(new StickerRequest("alice", "ext:1:sticker:2", 1));
        // A text message shaped like a sticker id, but sent as text, must stay a text row.
        bobProfile.session.wimSession.execute(new TextMessageRequest("alice", "ext:one:sticker:2", 2));
        final ListView rows = chat.getView().findViewById(R.id.chat_messages);
        SignedIn.waitFor(() -> rows.getChildCount() == 2);
        assertTrue(rows.getChildAt(0) instanceof StickerMessageView);
        assertTrue(rows.getChildAt(1) instanceof TextMessageView);
        // Only the real sticker is stored with the STICKER type.
        assertEquals(1, AppComponents.messageHistory.queryMessages(chat.contact, 10, true, MessageType.STICKER).size());
    }

    @Test
    public void thePanelSendsInstalledStickersAndAddsAndRemovesPacks() throws Exception {
        ChatFragment chat = openChatWithBob();
        // The action button opens the sticker panel, which lists both packs and shows no stickers
        // while none is installed.
        chat.getView().findViewById(R.id.chat_action_button).performClick();
        final ViewGroup packs = chat.getView().findViewById(R.id.sticker_panel_packs);
        final ViewGroup stickers = chat.getView().findViewById(R.id.sticker_panel_stickers);
        SignedIn.waitFor(() -> packs.getChildCount() == 2);
        assertEquals(View.VISIBLE, ((View) packs.getParent()).getVisibility());
        assertEquals(0, stickers.getChildCount());

        // Adding the first pack shows its three stickers and turns its action into "Remove".
        action(packs, 0).performClick();
        SignedIn.waitFor(() -> stickers.getChildCount() == 3);
        assertEquals("Remove", action(packs, 0).getText().toString());
        stickers.getChildAt(1).performClick();
        SignedIn.waitFor(() -> AppComponents.messageHistory.queryMessages(chat.contact, 10, true, MessageType.STICKER).size() == 1);
        String received = null;
        // Up to 20 fetches, since one fetch may come back before the sticker reaches bob.
        for (int i = 0; i < 20 && received == null; i++) {
            for (Event event : bobProfile.session.wimSession.execute(new FetchEventsRequest(bobProfile.profileData.fetchUrl, 200)).getEvents()) {
                if (event instanceof HistoryDialogState) {
                    received = ((HistoryDialogState) event).getMessages().get(0).getText();
                }
            }
        }
        assertEquals("ext:1:sticker:2", received);

        // The paid pack stays refused.
        action(packs, 1).performClick();
        SignedIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The pack could not be added", ShadowToast.getTextOfLatestToast());
        assertEquals("Add", action(packs, 1).getText().toString());
        assertFalse(server.stickers.isPurchased(profile.uin, 2));

        // Removing the pack empties the sticker row and turns its action back into "Add".
        action(packs, 0).performClick();
        SignedIn.waitFor(() -> stickers.getChildCount() == 0 && "Add".equals(action(packs, 0).getText().toString()));
        assertFalse(server.stickers.isPurchased(profile.uin, 1));
    }

    /**
     * Each pack row's action view, whose text shows whether the pack can be added or removed.
     */
    private static TextView action(ViewGroup packs, int row) {
        return packs.getChildAt(row).findViewById(R.id.sticker_pack_action);
    }
}
