package ru.pelraro.instantmessanger.flat.contactpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.CreateChatRequest;
import ru.pelraro.jproto.wim.dto.request.GetBuddyListRequest;
import ru.pelraro.jproto.wim.dto.request.GetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.SetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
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
    private final StandInServer server = new StandInServer();
    private WimNetwork ann;
    private ICQProfile profile;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        for (String login : new String[]{"ann", "ben", "carl", "dora"}) {
            server.createAccount(login, "pw");
        }
        ann = SignedIn.session(server, "ann");
        for (String buddy : new String[]{"ben", "carl", "dora"}) {
            ann.execute(new AddBuddyRequest(buddy, "General", null, null, false));
        }
    }

    @After
    public void tearDown() {
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        server.stop();
    }

    private void start() throws Exception {
        profile = SignedIn.profile(server, "ann");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.waitFor(() -> profile.isOnline());
    }

    private ContactPickerFragment open(ContactListAction mode, Bundle args) {
        ContactPickerFragment picker = new ContactPickerFragment();
        args.putString("mode", mode.name());
        picker.setArguments(args);
        AppComponents.chatController.showFragment(activity, picker, true, false);
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static int position(ContactPickerFragment picker, String contactId) {
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            IMContact contact = picker.adapter.getItem(i).getContact();
            if (contact != null && contact.getContactId().equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ContactPickerFragment picker, String contactId) {
        RecyclerView list = picker.getView().findViewById(R.id.recycler_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position(picker, contactId)).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Set<String> ids(Iterable<? extends IMContact> contacts) {
        Set<String> ids = new HashSet<>();
        for (IMContact contact : contacts) {
            ids.add(contact.getContactId());
        }
        return ids;
    }

    @Test
    public void searchFiltersAndTappedContactsGoToTheStripe() throws Exception {
        start();
        final ContactPickerFragment picker = open(ContactListAction.CREATE_GROUPCHAT, new Bundle());
        assertTrue(position(picker, "dora") >= 0);

        Toolbar toolbar = picker.getView().findViewById(R.id.picker_toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.picker_search));
        search.setQuery("ca", false);
        SignedIn.waitFor(() -> picker.adapter.getCount() == 1);
        tap(picker, "carl");
        search.setQuery("", false);
        SignedIn.waitFor(() -> position(picker, "ben") >= 0);
        tap(picker, "ben");
        assertEquals(new HashSet<>(Arrays.asList("ben", "carl")), ids(picker.selectedContacts));

        ContactsStripeView_ stripe = new ContactsStripeView_(activity);
        stripe.onFinishInflate();
        stripe.setContacts(new ArrayList<>(picker.selectedContacts));
        assertTrue(stripe.startButton.isEnabled());
        stripe.addContact(profile.findContact("dora"));
        assertEquals(3, stripe.recyclerView.getAdapter().getItemCount());
    }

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

    @Test
    public void deleteContactFromTheMenuTakesItOffTheServerAndTheOpenList() throws Exception {
        start();
        final ContactPickerFragment picker = open(ContactListAction.CREATE_GROUPCHAT, new Bundle());
        RecyclerView list = picker.getView().findViewById(R.id.recycler_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position(picker, "carl")).itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.contact_menu_delete), menu.getListView().getAdapter().getItem(1));
        menu.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignedIn.waitFor(() -> position(picker, "carl") < 0);
        assertTrue(position(picker, "ben") >= 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Set<String> buddies = new HashSet<>();
        for (BuddyGroup group : ann.execute(new GetBuddyListRequest()).getGroups()) {
            for (Buddy buddy : group.getBuddies()) {
                buddies.add(buddy.getAimId());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("ben", "dora")), buddies);
    }

    @Test
    public void ignoreListShowsTheDialogThatTakesTheContactOff() throws Exception {
        ann.execute(new SetPermitDenyRequest("dora", null));
        start();
        final ContactPickerFragment picker = open(ContactListAction.IGNORE_LIST, new Bundle());
        assertEquals(1, picker.adapter.getCount());
        tap(picker, "dora");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(() -> picker.adapter.getCount() == 0);
        SignedIn.waitFor(() -> ann.execute(new GetPermitDenyRequest()).getIgnores().isEmpty());
    }

    @Test
    public void aConferencesMembersLoadAsTheSelection() throws Exception {
        ann.execute(new CreateChatRequest("Trip", Arrays.asList("ben", "carl"), "r1"));
        start();
        // The stand-in numbers chats from 1.
        IMContact chat = profile.findOrCreateContact("1@chat.agent", "Trip", true);
        Bundle args = new Bundle();
        args.putParcelable("chat", chat.getDescriptor());
        final ContactPickerFragment picker = open(ContactListAction.EDIT_CHAT, args);

        SignedIn.waitFor(() -> picker.selectedContacts.size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("ann", "ben", "carl")), ids(picker.selectedContacts));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // Only contacts outside the chat are offered.
        assertTrue(position(picker, "dora") >= 0);
        assertTrue(position(picker, "ben") < 0);
    }
}
