/*
 * Exercises MainActivity's drawers under Robolectric. "alice" is signed in on a StandInServer, and
 * the profile list is cleared before and after each test. Her listed, authorized contact bob holds
 * five shared images, each with an 8x8 PNG preview in the cache dir. The helpers sleep briefly,
 * run the main looper and step the drawer's scroll so drawer movement settles. One test checks the
 * main drawer's name, status and rows. The other opens bob's chat sidebar and walks its thumbnails
 * and its mute, background, delete history, call and remove rows.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevia.mobile.registration.ChooseAccountActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.background.Background;
import ru.pelraro.instantmessanger.background.BackgroundListActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.chat.ChatTestSupport;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.modernui.about.AboutActivity;
import ru.pelraro.instantmessanger.settings.GeneralPreferenceFragment;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main sidebar with the profile and its rows, and the chat sidebar with its media, mute,
 * background, delete history and call rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
    private StandInServer server;
    private IMContact bob;
    private MainActivity activity;
    /**
     * Filled in insertion order; the test expects the first thumbnail to open the last one added,
     * media.get(4).
     */
    private final List<IMMessage> media = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        // Cleared so alice is the only profile, which keeps the accounts row hidden at the start.
        AppComponents.profileController.profiles.clear();
        ICQProfile profile = ChatTestSupport.signIn(server, "alice");
        profile.updateState(true, null);
        String peer = "bob" + System.nanoTime();
        server.createAccount(peer, "pw");
        bob = profile.findOrCreateContact(peer, "Bob", true);
        // A listed, authorized contact; for such a contact the sidebar's title row asks before
        // removing it.
        bob.setFlag(IMContact.IN_LIST | IMContact.AUTHORIZED, true);
        for (int i = 0; i < 5; i++) {
            File preview = new File(App.getInstance().getCacheDir(), "preview" + i + ".png");
            // A real PNG is written so each message's previewPath points to an image the sidebar
            // can load.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", preview);
            MediaMessage message = MediaMessage.createFromParts(bob, MessageType.SHARED_IMAGE, true, "photo " + i, 1000000L * (i + 1), i + 1);
            message.meta.previewPath = preview.getPath();
            media.add(message);
        }
        // Blocking on get() ensures all five messages are handed to messageController before
        // MainActivity is built.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(new Runnable() {
            @Override
            public void run() {
                for (IMMessage message : media) {
                    AppComponents.messageController.addMessage(message);
                }
            }
        }).get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppComponents.profileController.profiles.clear();
        server.stop();
    }

    /** Lets the background work and the drawers' animation frames (which draw no frames here) run. */
    private void idle() throws InterruptedException {
        // The sleep gives other threads time to finish, then the main looper runs 100 ms of queued
        // work and computeScroll advances the drawer's settling.
        Thread.sleep(20);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.drawerLayout.computeScroll();
    }

    private View find(int id) {
        return activity.drawerLayout.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void mainDrawerShowsTheProfileAndOpensAccountsAboutAndSettings() throws Exception {
        View accounts = find(R.id.main_drawer_accounts);
        // With one profile the accounts row is hidden; after carol is added it is expected to be
        // visible once the drawer opens.
        assertEquals(View.GONE, accounts.getVisibility());
        IcqProfileData second = new IcqProfileData();
        second.profileId = second.uin = "carol";
        AppComponents.profileController.profiles.add(new ICQProfile(second));

        activity.findViewById(R.id.main_menu_button).performClick();
        // Ten rounds give the drawer 1 second of looper time to finish opening.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals("alice", text(R.id.main_drawer_name));
        assertEquals("Online", text(R.id.main_drawer_status));
        assertEquals(View.VISIBLE, accounts.getVisibility());
        // Two profiles: Accounts lists both.
        accounts.performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseAccountActivity_.class.getName(), choose.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChooseAccountActivity_.class, choose).setup().get();
        RecyclerView list = chooser.findViewById(R.id.reg_accounts);
        // Two rows for the two profiles, with carol second.
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().endsWith("carol"));

        find(R.id.main_drawer_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        find(R.id.main_drawer_settings).performClick();
        // Settings replaces the content with GeneralPreferenceFragment and closes the main drawer.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GeneralPreferenceFragment);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void sidebarShowsLatestMediaMutesDeletesHistoryOpensBackgroundsAndCalls() throws Exception {
        activity.findViewById(R.id.main_menu_button).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        // The pending transaction is run at once so bob's ChatFragment can be looked up right
        // away.
        AppComponents.chatController.showChat(activity, bob, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        idle();
        chat.getView().findViewById(R.id.chat_sidebar_button).performClick();
        ImageView newest = (ImageView) find(R.id.chat_sidebar_thumbnail_1);
        // Waits up to 100 rounds until the fourth thumbnail has a drawable and the chat sidebar is
        // open.
        for (int i = 0; i < 100 && (((ImageView) find(R.id.chat_sidebar_thumbnail_4)).getDrawable() == null
                || !activity.drawerLayout.isDrawerOpen(find(R.id.chat_sidebar_container))); i++) {
            idle();
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(find(R.id.chat_sidebar_container)));
        // Four thumbnails are expected, each visible and holding a drawable, although five images
        // are stored.
        for (int id : new int[] {R.id.chat_sidebar_thumbnail_1, R.id.chat_sidebar_thumbnail_2, R.id.chat_sidebar_thumbnail_3, R.id.chat_sidebar_thumbnail_4}) {
            assertEquals(View.VISIBLE, find(id).getVisibility());
            assertNotNull(((ImageView) find(id)).getDrawable());
        }
        newest.performClick();
        assertEquals(media.get(4).getId(), shadowOf(activity).getNextStartedActivity().getLongExtra("message_id", 0));

        // Muting changes bob at once; the server's mute state for alice and bob is then polled
        // until it follows.
        find(R.id.chat_sidebar_mute_row).performClick();
        assertTrue(bob.isMuted());
        assertFalse(((SwitchCompat) find(R.id.chat_sidebar_mute_switch)).isChecked());
        for (int i = 0; i < 100 && !server.isMuted("alice", bob.getContactId()); i++) {
            idle();
        }
        assertTrue(server.isMuted("alice", bob.getContactId()));
        // A second click unmutes, again polled until the server agrees.
        find(R.id.chat_sidebar_mute_row).performClick();
        for (int i = 0; i < 100 && server.isMuted("alice", bob.getContactId()); i++) {
            idle();
        }
        assertFalse(server.isMuted("alice", bob.getContactId()));

        find(R.id.chat_sidebar_background).performClick();
        // The background row asks BackgroundListActivity for a result, passing Background.DEFAULT
        // as the current one; returning SKY stores "sky" on bob.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundListActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(Background.DEFAULT, chooser.getSerializableExtra(BackgroundListActivity.EXTRA_CURRENT_BACKGROUND));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(BackgroundListActivity.EXTRA_CURRENT_BACKGROUND, Background.SKY));
        assertEquals("sky", bob.getBackgroundId());

        find(R.id.chat_sidebar_delete_history).performClick();
        // The positive button of the question dialog deletes the history; the loop polls the
        // database thread until bob has no messages left.
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<IMMessage> left = null;
        for (int i = 0; i < 100 && (left == null || !left.isEmpty()); i++) {
            idle();
            left = ThreadPool.getInstance().getDatabaseTasksThread().submit(new Callable<List<IMMessage>>() {
                @Override
                public List<IMMessage> call() {
                    return AppComponents.messageHistory.queryMessages(bob, 10, true);
                }
            }).get();
        }
        assertTrue(left.isEmpty());
        // The open chat's message list is emptied as well.
        assertEquals(0, ((ListView) chat.getView().findViewById(R.id.chat_messages)).getAdapter().getCount());

        // The call row asks for the microphone; once it is granted the call to the contact starts.
        find(R.id.chat_sidebar_call).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Before the permission is granted no call exists.
        assertNull(App.getVoip().getCall());
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is recorded on the application and the result is passed to the activity by
        // hand.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 100 && App.getVoip().getCall() == null; i++) {
            idle();
        }
        assertEquals(bob, App.getVoip().getCall().getPeers().get(0));

        // The title row of a listed contact asks before it removes the contact.
        find(R.id.chat_sidebar_title).performClick();
        // The click only shows the question; bob is removed once its positive button is pressed
        // and the looper runs.
        assertFalse(bob.isDeleted());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bob.isDeleted());
    }
}
