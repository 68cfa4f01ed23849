/*
 * Robolectric tests sign a profile in against a StandInServer, build MainActivity and read its
 * contact rows straight from the RecyclerView. Changes are made through separate protocol sessions
 * acting as the same account on another device or as other users, and SignedIn.waitFor polls the
 * rows until the list shows them. The last test also restarts the app in memory and checks that
 * the list is rebuilt from what was stored. Each test starts the server itself, since each creates
 * its own accounts; tearDown clears profiles and stored profile rows and stops the server.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ContactResources;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.CreateChatRequest;
import ru.pelraro.jproto.wim.dto.request.RemoveBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionWithTokenRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.request.ValidatePhoneRequest;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen lists the profile's contacts from the server and follows their presence.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        server.stop();
    }

    /**
     * ann's buddies are on the server before her profile signs in, so the list fills from the
     * server; the order checked is the one the list's comparator gives.
     */
    @Test
    public void listsContactsInComparatorOrderAndFollowsPresence() throws Exception {
        server.start();
        for (String login : new String[]{"ann", "zoe", "Bob", "7days", "stranger"}) {
            server.createAccount(login, "pw");
        }
        WimNetwork ann = SignedIn.session(server, "ann");
        for (String buddy : new String[]{"zoe", "7days", "Bob"}) {
            ann.execute(new AddBuddyRequest(buddy, "General", null, null, false));
        }
        ICQProfile profile = SignedIn.profile(server, "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_list);

        SignedIn.waitFor(() -> rows(list).size() == 3);
        // Letter-first names, case ignored; the name with a digit comes last.
        assertEquals("Bob", name(rows(list).get(0)));
        assertEquals("zoe", name(rows(list).get(1)));
        assertEquals("7days", name(rows(list).get(2)));
        // zoe has not signed in yet, so her row shows the offline mask.
        assertStatus(rows(list).get(1), R.drawable.icq_status_offline_mask);

        // Someone not in the list writes: the sender is named by its id and the list goes on.
        SignedIn.session(server, "stranger").execute(new TextMessageRequest("ann", "hi", 1));
        SignedIn.waitFor(() -> profile.findContact("stranger") != null);
        assertEquals("stranger", profile.findContact("stranger").getName());
        // Opening a session for zoe brings her online; the list must update her row's icon without
        // being reopened.
        SignedIn.session(server, "zoe");
        SignedIn.waitFor(() -> statusOf(rows(list).get(1)) == R.drawable.icq_status_online_mask);
        // Beyond the mask the wait already saw, assertStatus also checks the paired background
        // drawable.
        assertStatus(rows(list).get(1), R.drawable.icq_status_online_mask);
    }

    /**
     * otherDevice is a second session of ann's own account, and its buddy changes must reach the
     * running app's list.
     */
    @Test
    public void buddiesAddedOrRemovedOnAnotherDeviceJoinOrLeaveTheList() throws Exception {
        server.start();
        for (String login : new String[]{"ann", "zoe", "Bob"}) {
            server.createAccount(login, "pw");
        }
        WimNetwork otherDevice = SignedIn.session(server, "ann");
        otherDevice.execute(new AddBuddyRequest("zoe", "General", null, null, false));
        // zoe is added before the app's profile signs in, so the list starts with one row; Bob's
        // addition and zoe's removal then arrive as live changes.
        SignedIn.profile(server, "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_list);
        SignedIn.waitFor(() -> rows(list).size() == 1);

        otherDevice.execute(new AddBuddyRequest("Bob", "General", null, null, false));
        SignedIn.waitFor(() -> rows(list).size() == 2);
        otherDevice.execute(new RemoveBuddyRequest("zoe"));
        SignedIn.waitFor(() -> rows(list).size() == 1);
        assertEquals("Bob", name(rows(list).get(0)));
    }

    /**
     * Builds rows of chats and message senders for eve, then throws away everything in memory and
     * checks that a new start shows the same rows from storage alone.
     */
    @Test
    public void aRestartedProfileListsItsStoredChatsAndNamesTheirMembers() throws Exception {
        server.start();
        for (String login : new String[]{"eve", "zoe", "stranger"}) {
            server.createAccount(login, "pw");
        }
        WimNetwork otherDevice = SignedIn.session(server, "eve");
        otherDevice.execute(new AddBuddyRequest("zoe", "General", null, null, false));
        ICQProfile profile = SignedIn.profile(server, "eve");
        AppComponents.profileController.addProfile(profile);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_list);
        // A stranger signed in by phone, writing first and then as a chat's member, is named by
        // its number, its id being a uin.
        WimNetwork member = new WimNetwork(SignedIn.BASE, server.getAlias());
        // ValidatePhoneRequest returns a transaction id. StartSessionWithTokenRequest, given that
        // id and the code the server issued for the number, returns the aimsid that the member's
        // session uses from then on.
        String transId = member.execute(new ValidatePhoneRequest("79001234567", "r1", "device", "client", "1", false)).getTransId();
        member.aimsid = member.execute(new StartSessionWithTokenRequest("79001234567", transId, server.getSmsCode("79001234567"),
                "device", 1, Collections.singletonList("im"), Collections.<String>emptyList(), false, new Capabilities(null, null))).getAimsid();
        member.execute(new TextMessageRequest("eve", "hi eve", 3));
        // The member creates a chat with eve and writes in it under the chat id the server gives
        // it.
        member.execute(new CreateChatRequest("Trip", Collections.singletonList("eve"), "r2"));
        member.execute(new TextMessageRequest("1@chat.agent", "hi all", 1));
        SignedIn.session(server, "stranger").execute(new TextMessageRequest("eve", "hello", 2));
        // zoe leaves the buddy list, so only the two message senders and the chat remain as rows.
        otherDevice.execute(new RemoveBuddyRequest("zoe"));
        // Expected rows in list order; the phone member appears under its number with a leading
        // plus.
        List<String> shown = Arrays.asList("stranger", "Trip", "+79001234567");
        SignedIn.waitFor(() -> names(list).equals(shown));

        // A new start: nothing in memory but the stored rows.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(() -> null).get();
        // Just before this, an empty task was queued on the database tasks thread and waited for,
        // so the writes queued ahead of it have run. Only then are memory cleared and App.onCreate
        // rerun, as on a new start.
        AppComponents.profileController.profiles.clear();
        AppComponents.messageController.clear();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read without waiting: the new main screen must show the stored rows at once and in the
        // same order.
        assertEquals(shown, names(activity.findViewById(R.id.recycler_list)));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (android.view.View row : rows(list)) {
            names.add(name(row));
        }
        return names;
    }

    /**
     * Lays the list out in a 480 by 2000 pixel frame, since Robolectric does not, and returns the
     * child views in screen order; rows below that frame are not returned.
     */
    private static List<android.view.View> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<android.view.View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String name(android.view.View row) {
        return ((TextView) row.findViewById(R.id.contact_name)).getText().toString();
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was created from, which
     * identifies the status mask shown.
     */
    private static int statusOf(android.view.View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks both the status icon and its background, which must be the resource that
     * ContactResources.statusIconPairs pairs with that mask.
     */
    private static void assertStatus(android.view.View row, int mask) {
        ImageView status = row.findViewById(R.id.statusIcon);
        assertEquals(mask, statusOf(row));
        assertEquals(ContactResources.statusIconPairs.get(mask), shadowOf(status.getBackground()).getCreatedFromResId());
    }
}
