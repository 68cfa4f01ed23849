/*
 * Robolectric tests drive the contact picker against a StandInServer on which ann has ben, carl
 * and dora as buddies in the General group. Each test signs the app in through start(), then
 * reaches a ContactPickerFragment in one of two ways: directly in a ContactListAction mode, or
 * through the main screen, a chat's sidebar or the share flow. It then taps rows and checks the
 * selection, the started intents and what the server holds afterwards. Server state is read
 * through the separate ann session rather than through the app, so a check cannot pass on app
 * memory alone. Replies and list updates arrive asynchronously, so steps are followed by idling
 * the main looper or by SignedIn.waitFor.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.cyrevia.mobile.ui.send.SendActivity_;
import com.cyrevia.mobile.ui.send.SendFragment;
import com.cyrevia.mobile.ui.send.data.FileSendData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ChatMemberResponse;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.CreateChatRequest;
import ru.pelraro.jproto.wim.dto.request.GetBuddyListRequest;
import ru.pelraro.jproto.wim.dto.request.GetChatInfoRequest;
import ru.pelraro.jproto.wim.dto.request.GetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.SetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.util.FastArrayList;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact picker on the main screen: search, selection, its actions and a chat's members.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    /**
     * A new StandInServer for each test instance, started in setUp and stopped in tearDown.
     */
    private final StandInServer server = new StandInServer();
    /**
     * A protocol session of ann's own, apart from the app's profile. The tests use it to set up
     * buddies, chats and the ignore list before start(), and to read the server's view afterwards.
     */
    private WimNetwork ann;
    /**
     * Set by start(), together with activity; both stay null in a test until start() is called.
     */
    private ICQProfile profile;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Accounts must exist before ann's session is opened and before buddies naming them are
        // added.
        server.start();
        for (String login : new String[]{"ann", "ben", "carl", "dora"}) {
            server.createAccount(login, "pw");
        }
        ann = SignedIn.session(server, "ann");
        // Buddies are added before start(), so they are already on the server when the app's
        // profile signs in.
        for (String buddy : new String[]{"ben", "carl", "dora"}) {
            ann.execute(new AddBuddyRequest(buddy, "General", null, null, false));
        }
    }

    @After
    public void tearDown() {
        // Profile state is cleared both in memory and in the stored profile rows before the server
        // stops, so the next test's sign-in starts without this test's profile.
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        server.stop();
    }

    /**
     * Signs the app's profile in, then builds the main screen with setup(), which creates, starts
     * and resumes it. It blocks until the profile is online, so contacts can be looked up in
     * picker rows.
     */
    private void start() throws Exception {
        profile = SignedIn.profile(server, "ann");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.waitFor(() -> profile.isOnline());
    }

    /**
     * Puts the mode's enum name under "mode" in the given bundle, which is changed in place, so
     * callers pass a fresh Bundle or one already holding arguments such as "chat". Idling the main
     * looper runs the fragment transaction, so the picker's view and adapter exist when this
     * returns.
     */
    private ContactPickerFragment open(ContactListAction mode, Bundle args) {
        ContactPickerFragment picker = new ContactPickerFragment();
        args.putString("mode", mode.name());
        picker.setArguments(args);
        AppComponents.chatController.showFragment(activity, picker, true, false);
        ShadowLooper.idleMainLooper();
        return picker;
    }

    /**
     * Scans the adapter linearly for the row whose contact has this id, skipping rows without a
     * contact. Returns -1 when nothing matches; the tests use that to assert a contact is not
     * offered, for example after a search filters it out or once it is deleted.
     */
    private static int position(ContactPickerFragment picker, String contactId) {
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            IMContact contact = picker.adapter.getItem(i).getContact();
            if (contact != null && contact.getContactId().equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An id not in the list gives position -1. For that position findViewHolderForAdapterPosition
     * returns null, so the click fails the test with a NullPointerException.
     */
    private static void tap(ContactPickerFragment picker, String contactId) {
        tapAt(picker, position(picker, contactId));
    }

    /**
     * Robolectric does not lay views out by itself, so the list is measured and laid out in a 480
     * by 4000 pixel frame to create view holders; a row lying below 4000 pixels would have none.
     * The click goes through the row's real listener, and idling lets whatever it posts run before
     * the caller checks.
     */
    private static void tapAt(ContactPickerFragment picker, int position) {
        RecyclerView list = picker.getView().findViewById(R.id.recycler_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The main screen that the last started intent opens, with what it shows over its list. */
    private static MainActivity next() {
        // getNextStartedActivity takes the next intent started in the application, whichever
        // activity started it, and removes it, so each call consumes one intent. The screen built
        // from it is set up and idled so its fragment is in place.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * The screens put the fragment they show over the list into the content view, so this returns
     * the picker, chat or other fragment currently on top.
     */
    private static Fragment shown(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Checks that the done item is visible before firing it, so a test fails here rather than
     * firing a hidden action. performIdentifierAction calls the menu's handler directly, with no
     * view click.
     */
    private static void done(ContactPickerFragment picker) {
        Toolbar toolbar = picker.getView().findViewById(R.id.picker_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.picker_done).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.picker_done, 0);
    }

    /** The members of the chat on the server. */
    private Set<String> members(String chatId) throws Exception {
        // Reads the chat's members from the server with ann's own session, building the request
        // from her token and the next request id. The result therefore shows what the server
        // stored, not the app's view.
        Set<String> ids = new HashSet<>();
        for (ChatMemberResponse member : ann.execute(new GetChatInfoRequest(WimRequest.DEV_ID, ann.session.token, ann.nextRequestId(), null, chatId, null)).members) {
            ids.add(member.sn);
        }
        return ids;
    }

    /** Opens the chat sidebar's members row of the chat the screen shows. */
    private static ContactPickerFragment membersRow(MainActivity screen) throws Exception {
        ((ChatFragment) shown(screen)).getView().findViewById(R.id.chat_sidebar_button).performClick();
        // The sidebar's members row may not exist right after the button click, so it is polled
        // for. Executing pending transactions after the click puts the picker it opens into the
        // content view before it is read.
        SignedIn.waitFor(() -> screen.drawerLayout.findViewById(R.id.chat_sidebar_members) != null);
        screen.drawerLayout.findViewById(R.id.chat_sidebar_members).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        return (ContactPickerFragment) shown(screen);
    }

    /**
     * A set, so neither the order of the selection nor repeated ids affect the comparison.
     */
    private static Set<String> ids(Iterable<? extends IMContact> contacts) {
        Set<String> ids = new HashSet<>();
        for (IMContact contact : contacts) {
            ids.add(contact.getContactId());
        }
        return ids;
    }

    /**
     * Checks that a search narrows the list, and that a contact picked while the list is filtered
     * stays selected after the query is cleared.
     */
    @Test
    public void searchFiltersAndTappedContactsAreSelected() throws Exception {
        start();
        final ContactPickerFragment picker = open(ContactListAction.CREATE_GROUPCHAT, new Bundle());
        // dora is offered before any search, so her later absence comes from the filter.
        assertTrue(position(picker, "dora") >= 0);

        Toolbar toolbar = picker.getView().findViewById(R.id.picker_toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.picker_search));
        search.setQuery("ca", false);
        // Of ben, carl and dora only carl matches "ca", so the filtered adapter holds exactly one
        // row; the filter applies asynchronously, hence the wait.
        SignedIn.waitFor(() -> picker.adapter.getCount() == 1);
        tap(picker, "carl");
        // Clearing the query must bring the other contacts back; waiting for ben covers the
        // asynchronous refill.
        search.setQuery("", false);
        SignedIn.waitFor(() -> position(picker, "ben") >= 0);
        tap(picker, "ben");
        assertEquals(new HashSet<>(Arrays.asList("ben", "carl")), ids(picker.selectedContacts));
    }

    /** What went out in the contact's chat: the media messages' links or the texts. */
    private static Set<String> sent(IMContact contact, boolean media) {
        // instanceof binds tighter than ==, so each message's MediaMessage test is compared with
        // the media flag: true keeps media messages, false keeps the rest. Only messages marked
        // SENT count, and the set drops equal contents, so two messages with the same link count
        // once.
        FastArrayList<IMMessage> messages = new FastArrayList<>();
        AppComponents.messageController.collectMessages(contact, messages);
        Set<String> contents = new HashSet<>();
        for (IMMessage message : messages) {
            if (message instanceof MediaMessage == media && message.getDeliveryStatus() == DeliveryStatus.SENT) {
                contents.add(message.getContent());
            }
        }
        return contents;
    }

    /** The send screen that a share to the main screen opens. */
    private static SendFragment share(Intent intent) {
        // The share intent goes to a main screen, which starts the send activity. That started
        // intent is taken from this main screen's shadow and built, and the send fragment is read
        // from its content view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SendActivity_ screen = Robolectric.buildActivity(SendActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return (SendFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Shares two pictures, picks two recipients in the send screen's embedded picker and checks
     * both chats get the same uploaded links while an unpicked contact gets nothing. A text share
     * then goes to a third contact.
     */
    @Test
    public void sharedPicturesAreSentToTheContactsTappedIntoTheSendScreensStripe() throws Exception {
        start();
        ArrayList<Uri> shared = new ArrayList<>();
        // Real 40 by 30 PNG files are written to the public pictures directory; its folders may
        // not exist yet in the test file system, so they are made first.
        for (String name : new String[] {"beach.png", "boat.png"}) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shared.add(Uri.fromFile(file));
        }
        SendFragment send = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
        ContactPickerFragment picker = (ContactPickerFragment) send.getChildFragmentManager().findFragmentById(R.id.send_picker);
        // Nothing can be sent before a recipient is picked.
        assertFalse(send.stripe.startButton.isEnabled());

        tap(picker, "ben");
        tap(picker, "carl");
        // A second tap on a recipient does not add it again.
        tap(picker, "ben");
        // The list's size counts a duplicate that the id set below would hide, so this is the
        // check on the repeated tap.
        assertEquals(2, send.stripe.getContacts().size());
        assertEquals(new HashSet<>(Arrays.asList("ben", "carl")), ids(send.stripe.getContacts()));
        send.stripe.startButton.performClick();
        // Pressing start finishes the send activity at once while uploads and sends go on; the
        // wait below covers them.
        assertTrue(send.getActivity().isFinishing());
        IMContact ben = profile.findContact("ben");
        IMContact carl = profile.findContact("carl");
        SignedIn.waitFor(() -> sent(ben, true).size() == 2 && sent(carl, true).size() == 2);
        // Each picture went up once: both chats got the same two links.
        assertEquals(sent(ben, true), sent(carl, true));
        IMContact dora = profile.findContact("dora");
        // dora was not tapped, so no media may appear in her chat.
        assertTrue(sent(dora, true).isEmpty());

        // Shared text goes out as a text message.
        send = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you"));
        tap((ContactPickerFragment) send.getChildFragmentManager().findFragmentById(R.id.send_picker), "dora");
        send.stripe.startButton.performClick();
        SignedIn.waitFor(() -> sent(dora, false).contains("see you"));
    }

    @Test
    public void aSharedContentsCachedCopyIsRemovedOnceUploaded() throws Exception {
        // A recipient of its own: the chats of the others keep what earlier tests sent them.
        ann.execute(new AddBuddyRequest(server.createAccount("eve", "pw"), "General", null, null, false));
        start();
        // A content URI with no file behind it. The shadow content resolver serves the PNG bytes
        // for it, so the share has to copy them into a local file first.
        Uri photo = Uri.parse("content://com.example.photos/8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        SendFragment send = share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo));
        // The cached copy's path comes from the FileSendData the send fragment received under
        // "sendData"; the file must exist before anything is sent.
        File copy = new File(Uri.parse(((FileSendData) send.getArguments().getSerializable("sendData")).items.get(0).uri).getPath());
        assertTrue(copy.exists());

        tap((ContactPickerFragment) send.getChildFragmentManager().findFragmentById(R.id.send_picker), "eve");
        send.stripe.startButton.performClick();
        IMContact eve = profile.findContact("eve");
        // Waits for both the single upload to reach eve's chat and the cached copy to be deleted,
        // so the test times out if either never happens.
        SignedIn.waitFor(() -> sent(eve, true).size() == 1 && !copy.exists());
    }

    /**
     * In CREATE_CHAT mode a tap on a contact starts the main screen for that contact's chat, with
     * its id under "contact_id", and finishes the screen that held the picker.
     */
    @Test
    public void createChatOpensTheTappedContactsChat() throws Exception {
        start();
        ContactPickerFragment picker = open(ContactListAction.CREATE_CHAT, new Bundle());
        tap(picker, "ben");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ben", chat.getStringExtra("contact_id"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Deletes a contact from the long-press menu and checks that it leaves the open picker and the
     * server's buddy list while the other contacts stay.
     */
    @Test
    public void deleteContactFromTheMenuTakesItOffTheServerAndTheOpenList() throws Exception {
        start();
        final ContactPickerFragment picker = open(ContactListAction.CREATE_GROUPCHAT, new Bundle());
        RecyclerView list = picker.getView().findViewById(R.id.recycler_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position(picker, "carl")).itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second item's label is checked before it is clicked, so a reordered menu fails here
        // instead of running another action.
        assertEquals(activity.getString(R.string.contact_menu_delete), menu.getListView().getAdapter().getItem(1));
        menu.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete item asks for confirmation in a second dialog, and its positive button
        // performs the deletion.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Removal is asynchronous; ben still being listed shows that only carl was taken off.
        SignedIn.waitFor(() -> position(picker, "carl") < 0);
        assertTrue(position(picker, "ben") >= 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Set<String> buddies = new HashSet<>();
        // Collects every buddy id across all groups of the server's buddy list, read with ann's
        // own session.
        for (BuddyGroup group : ann.execute(new GetBuddyListRequest()).getGroups()) {
            for (Buddy buddy : group.getBuddies()) {
                buddies.add(buddy.getAimId());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("ben", "dora")), buddies);
    }

    /**
     * Tapping an ignored contact opens a dialog; confirming it empties both the picker and the
     * server's ignore list.
     */
    @Test
    public void ignoreListShowsTheDialogThatTakesTheContactOff() throws Exception {
        // Set before start(), so dora is already ignored when the app signs in and is the
        // IGNORE_LIST picker's only row.
        ann.execute(new SetPermitDenyRequest("dora", null));
        start();
        final ContactPickerFragment picker = open(ContactListAction.IGNORE_LIST, new Bundle());
        assertEquals(1, picker.adapter.getCount());
        tap(picker, "dora");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(() -> picker.adapter.getCount() == 0);
        // The server's ignore list is polled as well, so the check does not rest on the app's list
        // alone.
        SignedIn.waitFor(() -> ann.execute(new GetPermitDenyRequest()).getIgnores().isEmpty());
    }

    /**
     * Opening an existing chat in EDIT_CHAT mode loads its members, the creator included, as the
     * selection, and offers only contacts outside the chat.
     */
    @Test
    public void aConferencesMembersLoadAsTheSelection() throws Exception {
        // ann creates the chat on the server with ben and carl before the app signs in, which
        // makes three members with her.
        ann.execute(new CreateChatRequest("Trip", Arrays.asList("ben", "carl"), "r1"));
        start();
        // The stand-in numbers chats from 1.
        IMContact chat = profile.findOrCreateContact("1@chat.agent", "Trip", true);
        Bundle args = new Bundle();
        // The chat's descriptor goes into the picker arguments under "chat", next to the mode that
        // open() adds.
        args.putParcelable("chat", chat.getDescriptor());
        final ContactPickerFragment picker = open(ContactListAction.EDIT_CHAT, args);

        // Members arrive from the server asynchronously; the size of three counts ann too.
        SignedIn.waitFor(() -> picker.selectedContacts.size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("ann", "ben", "carl")), ids(picker.selectedContacts));
        // No dialog may still be showing once the members have loaded.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // Only contacts outside the chat are offered.
        assertTrue(position(picker, "dora") >= 0);
        assertTrue(position(picker, "ben") < 0);
    }

    /**
     * Follows the whole path from the main screen's new chat button. The CREATE_CHAT picker's
     * first row leads to a CREATE_GROUPCHAT picker, and done with two contacts creates a chat on
     * the server. That chat's sidebar then adds a fourth member.
     */
    @Test
    public void newChatOnTheMainScreenMakesAGroupChatOfThePickedContactsWhoseSidebarAddsMembers() throws Exception {
        start();
        activity.findViewById(R.id.main_new_chat).performClick();
        // The button starts a new main screen rather than changing this one, so the picker is read
        // from the screen built from the started intent.
        ContactPickerFragment picker = (ContactPickerFragment) shown(next());
        assertEquals(ContactListAction.CREATE_CHAT, picker.mode);
        // Its first row makes a group chat.
        tapAt(picker, 0);
        MainActivity groupScreen = next();
        final ContactPickerFragment group = (ContactPickerFragment) shown(groupScreen);
        assertEquals(ContactListAction.CREATE_GROUPCHAT, group.mode);
        // Done with nobody picked does nothing.
        done(group);
        ShadowLooper.idleMainLooper();
        assertFalse(groupScreen.isFinishing());

        tap(group, "ben");
        tap(group, "carl");
        // With ben and carl picked, done creates the chat. The group screen finishes only after
        // that, hence the wait before the next screen is read.
        done(group);
        SignedIn.waitFor(() -> groupScreen.isFinishing());
        // The stand-in numbers chats from 1.
        MainActivity chatScreen = next();
        IMContact chat = ((ChatFragment) shown(chatScreen)).contact;
        assertEquals("1@chat.agent", chat.getContactId());
        // The server's member list must hold the two picked contacts and ann, who created the
        // chat.
        assertEquals(new HashSet<>(Arrays.asList("ann", "ben", "carl")), members("1@chat.agent"));
        // The members' mchat event puts the chat into the list.
        SignedIn.waitFor(() -> chat.isInContactList());

        // The group chat's sidebar edits its members: dora joins.
        final ContactPickerFragment edit = membersRow(chatScreen);
        assertEquals(ContactListAction.EDIT_CHAT, edit.mode);
        // The three members load as the selection first, and dora is offered only once the list
        // leaves them out, so both are waited for.
        SignedIn.waitFor(() -> edit.selectedContacts.size() == 3);
        SignedIn.waitFor(() -> position(edit, "dora") >= 0);
        tap(edit, "dora");
        done(edit);
        // After done, the chat screen shows the chat fragment again, and only then are the
        // server's members read.
        SignedIn.waitFor(() -> shown(chatScreen) instanceof ChatFragment);
        assertEquals(new HashSet<>(Arrays.asList("ann", "ben", "carl", "dora")), members("1@chat.agent"));
    }

    /**
     * In a one-to-one chat the sidebar's members row opens a CREATE_CHAT_WITH_CONTACT picker with
     * that contact already selected. Adding another contact and pressing done makes a group chat
     * of the three.
     */
    @Test
    public void aChatsSidebarMakesAGroupChatWithItsContact() throws Exception {
        start();
        // The chat is shown in the existing main screen; executing pending transactions puts its
        // ChatFragment in the content view for membersRow to find.
        AppComponents.chatController.showChat(activity, profile.findContact("ben"), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        ContactPickerFragment picker = membersRow(activity);
        assertEquals(ContactListAction.CREATE_CHAT_WITH_CONTACT, picker.mode);
        assertEquals(new HashSet<>(Arrays.asList("ben")), ids(picker.selectedContacts));
        tap(picker, "dora");
        done(picker);
        SignedIn.waitFor(() -> activity.isFinishing());
        // next() takes the intent the finished screen started, which opens the new chat; on the
        // server its members are ann, ben and dora.
        assertEquals("1@chat.agent", ((ChatFragment) shown(next())).contact.getContactId());
        assertEquals(new HashSet<>(Arrays.asList("ann", "ben", "dora")), members("1@chat.agent"));
    }
}
