/*
 * Robolectric tests that launch the main activity with share, view and "start for" intents and
 * check where each one ends: the next started activity, the fragment in the content container, or
 * a refusal. Every test runs against a local server started in setUp with account ann holding
 * contact ben. tearDown clears the profiles and stored profile data before stopping the server, so
 * no test sees another's account. The helpers main and share build the activity and drain the main
 * looper; for shares they also assert that the send screen was started with fromShare set.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cyrevia.mobile.client.invite.InviteFragment;
import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.ui.send.SendActivity_;
import com.cyrevia.mobile.ui.send.SendItem;
import com.cyrevia.mobile.ui.send.data.FileSendData;
import com.cyrevia.mobile.ui.send.data.TextSendData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.contacts.SystemContacts;
import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ContactActionsTest;
import ru.pelraro.instantmessanger.contacts.SignedIn;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.chat.QuickChatFragment;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactPickerFragment;
import ru.pelraro.instantmessanger.flat.location.ShareLocationFragment;
import ru.pelraro.instantmessanger.flat.summary.ProfileFragment;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;
import ru.pelraro.instantmessanger.modernui.chat.smart.SmartChats;
import ru.pelraro.instantmessanger.settings.GeneralPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.CommonPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.MediaPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.PinLockPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.PrivacyPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.SoundsPreferenceFragment;
import ru.pelraro.util.ContentCache;
import ru.pelraro.util.FileCaches;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Intents to the main screen: shares go to the send screen, "start for" codes and preferences://
 * links open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {
    private final StandInServer server = new StandInServer();
    private final App app = App.getInstance();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.createAccount("ann", "pw");
        // Contact ben is the target of the "start for" routes and of the contacts-app row.
        SignedIn.profile(server, "ann").findOrCreateContact("ben", "Ben", true);
    }

    @After
    public void tearDown() {
        // Profiles live in app-wide state, so without this they would carry into the next test.
        AppComponents.profileController.profiles.clear();
        DaoSessionProvider.Holder.get().icqProfileDataDao.deleteAll();
        server.stop();
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing directories so shared files can be placed under external storage
        // folders; the text is written in the platform default charset.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work posted to the main thread during setup, so callers can then inspect
        // started activities and fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent share(Intent intent) {
        // Only the first activity started by the main screen is inspected.
        Intent send = shadowOf(main(intent)).getNextStartedActivity();
        assertEquals(SendActivity_.class.getName(), send.getComponent().getClassName());
        assertTrue(send.getBooleanExtra("fromShare", false));
        return send;
    }

    @Test
    public void textOneImageAndSeveralImagesReachTheSendScreen() throws Exception {
        Intent text = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you"));
        assertEquals("see you", ((TextSendData) text.getSerializableExtra("sendData")).text);

        // A content URI without a local file is copied into the content cache.
        Uri photo = Uri.parse("content://com.example.photos/7");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg data".getBytes()));
        Intent one = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        SendItem copy = ((FileSendData) one.getSerializableExtra("sendData")).items.get(0);
        // The shared item's URI names the copy, which sits in the "content" folder of the app
        // cache directory.
        File copied = new File(Uri.parse(copy.uri).getPath());
        assertEquals(new File(app.getCacheDir(), "content"), copied.getParentFile());
        assertEquals("jpeg data", new String(Files.readAllBytes(copied.toPath())));
        assertTrue(copy.needCleanup);

        // Files under the public pictures folder are shared as file URIs, and the send screen
        // lists those same URIs one per line, in the order given.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(write(new File(pictures, "a.jpg"), "a")),
                Uri.fromFile(write(new File(pictures, "b.png"), "b"))));
        Intent several = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        SendActivity_ screen = Robolectric.buildActivity(SendActivity_.class, several).setup().get();
        TextView shown = screen.findViewById(R.id.send_items);
        assertEquals(uris.get(0) + "\n" + uris.get(1), shown.getText().toString());
    }

    @Test
    public void theContentCacheWaitsForAFileUntilItsCopyArrives() throws Exception {
        ContentCache cache = FileCaches.get(app);
        File file = new File(cache.getCacheDir(), "img-waited.jpg");
        // waitForFile blocks while the file is absent, so after 500 ms the thread must still be
        // alive.
        Thread waiter = new Thread(() -> cache.waitForFile(file.getPath()));
        waiter.start();
        waiter.join(500);
        assertTrue(waiter.isAlive());

        Uri photo = Uri.parse("content://com.example.photos/8");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg data".getBytes()));
        // Copying the content to that exact path must release the waiter within 5 seconds.
        cache.copyUriToFile(photo, file);
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void aFileOfTheAppsOwnDataIsRefused() throws Exception {
        // A file under the app's files directory must not be shared, so main starts no activity.
        File own = write(new File(app.getFilesDir(), "profile.db"), "secret");
        MainActivity main = main(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A detour through a sibling directory ends in the data directory too; one bad URI
        // refuses the whole list.
        File dataDir = new File(app.getApplicationInfo().dataDir);
        // For a data directory named D this builds "…DX/../D/files/profile.db", which resolves
        // back into the data directory.
        File detour = new File(dataDir.getPath() + "X/../" + dataDir.getName() + "/files/profile.db");
        // The first URI on its own is acceptable, so any refusal comes from the second.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(write(new File(Environment.getExternalStorageDirectory(), "c.jpg"), "c")), Uri.fromFile(detour)));
        try {
            // Called directly to observe InvalidDataException, which through main shows only as no
            // started activity.
            IntentHandler.buildSendData(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
            fail();
        } catch (IntentHandler.InvalidDataException expected) {
        }
    }

    @Test
    public void aWebAddressSharedAsAStreamIsRefused() {
        // An https URI in EXTRA_STREAM starts nothing.
        MainActivity main = main(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("https://example.org/harbour.jpg")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startForCodesAndPreferencesLinksOpenTheirScreens() throws Exception {
        // One activity instance receives every following intent through newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Group chat creation starts the contact picker through an intent that the loop below
        // replays to the main screen.
        ChatController.openGroupChatCreation(main);
        Intent picker = shadowOf(main).getNextStartedActivity();
        // 5 opens the contact's chat through a new intent to the main screen.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("start for", 5).putExtra("contact_id", "ben"));
        Intent chat = shadowOf(main).getNextStartedActivity();
        Object[][] routes = {{picker, ContactPickerFragment.class}, {chat, ChatFragment.class}, {6, ProfileFragment.class},
                {8, MediaPreferenceFragment.class}, {9, QuickChatFragment.class}, {11, ShareLocationFragment.class},
                {12, CommonPreferenceFragment.class}, {14, SmartChats.class}, {15, InviteFragment.class},
                {"privacy", PrivacyPreferenceFragment.class}, {"media", MediaPreferenceFragment.class},
                {"prefs", CommonPreferenceFragment.class}, {"notify", CommonPreferenceFragment.class},
                {"pinlock", PinLockPreferenceFragment.class}, {"debug_log", CommonPreferenceFragment.class},
                {"sounds", SoundsPreferenceFragment.class}, {"other", CommonPreferenceFragment.class}, {7, null}};
        for (Object[] route : routes) {
            Intent intent = route[0] instanceof Intent ? (Intent) route[0] : route[0] instanceof String
                    ? new Intent(Intent.ACTION_VIEW, Uri.parse("preferences://" + route[0]))
                    : new Intent(main, MainActivity.class).putExtra("start for", (int) route[0]).putExtra("contact_id", "ben");
            controller.newIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The input serves as the assertion message, so a failing row can be identified.
            assertEquals(String.valueOf(route[0]), route[1], shown == null ? null : shown.getClass());
            // After each route the "start for" extra must be gone from the activity's intent.
            assertFalse(main.getIntent().hasExtra("start for"));
        }

        // Codes 2 and 3 start the two call activities instead of showing a fragment.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("start for", 2));
        assertEquals(CallActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("start for", 3));
        assertEquals(IncallActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsAppRowsReachTheMainScreenAndTheChatRowOpensTheChat() throws Exception {
        Uri row = Uri.parse("content://com.android.contacts/data/5");
        for (String type : new String[] {SystemContacts.MIME_TYPE_CHAT, SystemContacts.MIME_TYPE_CALL}) {
            // MainActivity must be the default handler for both the chat and the call MIME types
            // on a contacts data row.
            ResolveInfo found = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(row, type), PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(MainActivity.class.getName(), found.activityInfo.name);
        }
        // Registers ContactRows under the contacts authority, so the row URI resolves to contact
        // id ben.
        Robolectric.setupContentProvider(ContactRows.class, "com.android.contacts");
        final MainActivity main = main(new Intent(Intent.ACTION_VIEW).setDataAndType(row, SystemContacts.MIME_TYPE_CHAT));
        // The chat opens asynchronously, so the test polls until a ChatFragment is shown.
        SignedIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ChatFragment);
        assertEquals("ben", ((ChatFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content)).contact.getContactId());
    }

    /** The contacts app's data rows: the app's row holds the contact's id where a phone row holds its number. */
    public static class ContactRows extends ContactActionsTest.Files {
        /**
         * Ignores the URI, selection and order and returns one row whose single value is ben;
         * MatrixCursor rejects a row whose length differs from the projection, so the projection
         * must have exactly one column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"ben"});
            return rows;
        }
    }

    @Test
    public void preferencesGeneralOpensTheGeneralSettings() {
        MainActivity main = main(new Intent(Intent.ACTION_VIEW, Uri.parse("preferences://general")));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof GeneralPreferenceFragment);
        // The link reaches the fragment as its extra_prefs_uri argument, and the activity's intent
        // data is cleared.
        assertEquals("preferences://general", shown.getArguments().getString("extra_prefs_uri"));
        assertNull(main.getIntent().getData());
    }
}
