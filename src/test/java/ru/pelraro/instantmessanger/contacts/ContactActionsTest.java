/*
 * Tests contact actions from the main screen against a StandInServer with two accounts, the first
 * one signed in. Adding and deleting are checked by asking the server for the signed-in account's
 * buddy list. The delete confirmations are driven by clicking the latest dialog's positive button.
 * The call checks go in order through offline, ignored contact, busy phone and calling oneself,
 * each answered with a toast looked up by resource id. The vCard test serves a cache-folder file
 * through a small ContentProvider registered under the "cards" authority.
 */
package ru.pelraro.instantmessanger.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.GetBuddyListRequest;
import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.VCardReader;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Adding, removing and deleting contacts, the call checks and vCards, from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {
    private StandInServer server;
    private ICQProfile profile;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        server.createAccount("ann", "pw");
        server.createAccount("ben", "pw");
        // The first account is signed in before the main screen is built, so the screen starts
        // with a profile.
        profile = SignedIn.profile(server, "ann");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Empties the profiles both in memory and in the database so the next test starts with no
        // account.
        ru.pelraro.core.AppComponents.profileController.profiles.clear();
        ru.pelraro.instantmessanger.dao.DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        // server is null when a test has already stopped it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fetches the buddy list through the first account's server session and flattens every group
     * into one list of aim ids. The list is empty when no group holds a buddy.
     */
    private List<String> buddies() throws Exception {
        List<String> ids = new ArrayList<>();
        for (BuddyGroup group : SignedIn.session(server, "ann").execute(new GetBuddyListRequest()).getGroups()) {
            for (Buddy buddy : group.getBuddies()) {
                ids.add(buddy.getAimId());
            }
        }
        return ids;
    }

    private void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contactIsAddedRemovedAndDeletedOnTheServer() throws Exception {
        final String ben = "ben";
        profile.connect();
        SignedIn.waitFor(() -> profile.isOnline());
        final ICQContact contact = profile.findOrCreateContact(ben, "Ben", true);
        final boolean[] added = new boolean[1];
        // The flag is checked straight after the call, so the callback has already run by the time
        // runWhenNetworkEnabled returns.
        ContactPermissions.runWhenNetworkEnabled(activity, contact, () -> added[0] = true);
        assertTrue(added[0]);
        // Polls the server until the contact shows up in the buddy list, so the delete below has
        // something to remove.
        SignedIn.waitFor(() -> buddies().contains(ben));

        ContactPermissions.confirmDelete(activity, contact);
        clickPositive();
        SignedIn.waitFor(() -> buddies().isEmpty());
        // Confirming deletion removes the buddy on the server and marks the local contact deleted.
        assertTrue(contact.isDeleted());

        // The server no longer has the buddy: the delete is rejected with a toast, and the
        // activity's progress goes.
        ContactPermissions.showDeleteContactDialog(activity, contact);
        clickPositive();
        SignedIn.waitFor(() -> activity.getString(2131230926).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteWithoutTheServerIsANetworkError() throws Exception {
        ICQContact contact = profile.findOrCreateContact("ben", "Ben", true);
        // With the server stopped, the delete request cannot connect, which gives a different
        // toast from the server's own rejection. Setting server to null keeps tearDown from
        // stopping it a second time.
        server.stop();
        server = null;
        ContactPermissions.showDeleteContactDialog(activity, contact);
        clickPositive();
        SignedIn.waitFor(() -> activity.getString(2131230927).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callChecksGiveTheirToasts() throws Exception {
        ICQContact ben = profile.findOrCreateContact("ben", "Ben", true);
        // The main screen connects the profile; once it has, a dropped connection is offline.
        SignedIn.waitFor(() -> profile.isOnline());
        profile.updateState(false, null);
        // First check: a profile that has gone offline cannot start a call. Every check passes the
        // first CallSource value.
        assertFalse(ContactPermissions.startCall(activity, ben, false, StatValue.CallSource.values()[0]));
        assertEquals(activity.getString(2131230850), ShadowToast.getTextOfLatestToast());

        profile.connect();
        SignedIn.waitFor(() -> profile.isOnline());
        ben.setFlag(IMContact.IGNORED, true);
        // Second check: an ignored contact cannot be called, even with the profile back online.
        assertFalse(ContactPermissions.startCall(activity, ben, false, StatValue.CallSource.values()[0]));
        assertEquals(activity.getString(2131231417), ShadowToast.getTextOfLatestToast());

        ben.setFlag(IMContact.IGNORED, false);
        // The system's phone-state broadcast reaches the receiver that the main screen registered.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        ShadowLooper.idleMainLooper();
        // Third check: with the phone off hook, the call is refused.
        assertFalse(ContactPermissions.startCall(activity, ben, false, StatValue.CallSource.values()[0]));
        assertEquals(activity.getString(2131231433), ShadowToast.getTextOfLatestToast());

        // The receiver is set back to idle directly, so the last refusal comes from calling the
        // signed-in account's own contact.
        App.getPhoneStateReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(ContactPermissions.startCall(activity, profile.findOrCreateContact("ann", "Ann", true), false, StatValue.CallSource.values()[0]));
        assertEquals(activity.getString(2131231445), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vCardGivesNamePhoneAndEmailLines() throws Exception {
        File file = new File(activity.getCacheDir(), "card.vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The N line is quoted-printable, and a soft line break (= then CRLF) splits the given
            // name, so the reader has to join "J" and "ohn". Family name then given name come out
            // as "Doe John".
            out.write(("BEGIN:VCARD\r\nN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Doe;J=\r\nohn;;;\r\nTEL;CELL:+1 555 0100\r\n"
                    + "EMAIL;HOME:jd@mail.messenger.example\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        }
        Robolectric.setupContentProvider(Files.class, "cards");
        String text = new VCardReader().readContent("content://cards/card.vcf");
        // Output lines are joined with CRLF, and the TEL and EMAIL values get "Phone: " and
        // "E-mail: " prefixes.
        assertEquals("Doe John\r\nPhone: +1 555 0100\r\nE-mail: jd@mail.messenger.example", text);
        // A URI that is not a content URI is returned unchanged as the text.
        assertEquals("https://www.messenger.example/x", new VCardReader().readContent("https://www.messenger.example/x"));
    }

    /** Serves files of the cache folder. */
    public static class Files extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
