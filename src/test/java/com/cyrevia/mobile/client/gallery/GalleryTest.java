/*
 * Drives the gallery with Robolectric. Each test grants or denies storage permission, inserts
 * media rows through add, opens GalleryActivity_ through open, and checks the items, albums,
 * selections and results it gets back. Asynchronous loading is awaited by polling a condition with
 * waitFor. The chat test also signs a profile in against a local server and checks that the chosen
 * media reach the chat as sent messages.
 */
package com.cyrevia.mobile.client.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Spinner;

import com.cyrevia.mobile.client.gallery.loader.LatestMediaUriLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.chat.ChatTestSupport;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.libverify.R;
import ru.pelraro.util.FastArrayList;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gallery jobs: listing the device's media by album, picking, previewing, and the newest item.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, so every test gets the application, install and signIn afresh.
        app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn.install();
        MediaStoreStandIn.signIn();
    }

    private Uri add(Uri table, String name, String album, long added, long taken, long duration) throws Exception {
        // Writes a real 4x3 PNG into the app's external files directory, so the row's _data path
        // names an existing file, then inserts a row with that path. The album is stored as both
        // bucket id and display name. The dates and the duration are stored as given; the duration
        // is in milliseconds, as the 1:05 check for 65000 shows. Returns the new row's uri.
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("date_added", added);
        values.put("datetaken", taken);
        values.put("bucket_id", album);
        values.put("bucket_display_name", album);
        values.put("duration", duration);
        return app.getContentResolver().insert(table, values);
    }

    private GalleryFragment open(Intent intent) throws Exception {
        // Builds and sets up the activity, then runs pending main-looper work so the fragment is
        // attached, and takes the first fragment.
        Activity activity = Robolectric.buildActivity(GalleryActivity_.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final GalleryFragment page = (GalleryFragment) ((GalleryActivity_) activity).getSupportFragmentManager().getFragments().get(0);
        // Waits until loader 0 exists and no loader is running, so items and albums are filled
        // before the test reads them.
        MediaStoreStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getLoaderManager().getLoader(0) != null && !page.getLoaderManager().hasRunningLoaders();
            }
        });
        return page;
    }

    @Test
    public void galleryListsMediaByAlbumAndReturnsThePickedItem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Rows: beach image added at 100, cat image at 300, clip video at 200 lasting 65000 ms,
        // and a video of duration 0 added at 400.
        Uri beach = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "Trips", 100, 0, 0);
        Uri cat = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "cat.png", "Pets", 300, 0, 0);
        Uri clip = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "Trips", 200, 0, 65000);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "empty.mp4", "Trips", 400, 0, 0);
        new File(app.getExternalFilesDir(null), "gone.jpg").delete();

        GalleryFragment page = open(GalleryActivity_.builderForContext(app).pickMode().get());
        // Three items, newest date_added first: cat (300), clip (200), beach (100). The
        // zero-duration video is left out even though it is the newest.
        assertEquals(3, page.items.getCount());
        assertEquals(cat, page.items.getItem(0).dataItem.uri);
        assertEquals(clip, page.items.getItem(1).dataItem.uri);
        // 65000 ms is 65 s, shown as minutes and two-digit seconds: 1:05.
        assertEquals("1:05", page.items.getItem(1).dataItem.durationText);
        assertEquals(beach, page.items.getItem(2).dataItem.uri);
        // Album entry 0 counts all three listed items and Pets comes next. Trips, at index 2,
        // holds beach and clip, so the zero-length video is not counted there either.
        assertEquals(3, page.albums.getCount());
        assertEquals(3, page.albums.getItemAt(0).count);
        assertEquals("Pets", page.albums.getItemAt(1).title);
        assertEquals(2, page.albums.getItemAt(2).count);

        ((Spinner) page.getView().findViewById(R.id.albums)).setSelection(2);
        // Selecting index 2, Trips, reloads the grid; the wait ends once only its two items
        // remain.
        final GalleryFragment trips = page;
        MediaStoreStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trips.items.getCount() == 2;
            }
        });
        ((GridView) page.getView().findViewById(R.id.grid)).performItemClick(null, 1, 0);
        // In Trips, clip comes before beach by date, so position 1 picks beach. In pick mode the
        // gallery finishes at once with RESULT_OK and that item's uri as its data.
        ShadowActivity gallery = shadowOf(page.getActivity());
        assertTrue(page.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, gallery.getResultCode());
        assertEquals(beach, gallery.getResultIntent().getData());
    }

    /** The chat's media messages that went out. */
    private static int sent(IMContact contact) {
        // Collects every message of the chat and counts those that are a MediaMessage with status
        // SENT; messages not yet sent are not counted.
        FastArrayList<IMMessage> messages = new FastArrayList<>();
        AppComponents.messageController.collectMessages(contact, messages);
        int sent = 0;
        for (IMMessage message : messages) {
            sent += message instanceof MediaMessage && message.getDeliveryStatus() == DeliveryStatus.SENT ? 1 : 0;
        }
        return sent;
    }

    @Test
    public void aChatsGalleryPreviewSelectsAndSendsTheChosenItemsToTheChat() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two Camera images, a added at 100 and b at 200, so the grid shows b at position 0 and a
        // at position 1.
        Uri first = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "Camera", 100, 0, 0);
        Uri second = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "Camera", 200, 0, 0);
        // A running server and a signed-in profile let the chat actually send what the gallery
        // returns.
        StandInServer server = new StandInServer();
        server.start();
        ICQProfile profile = ChatTestSupport.signIn(server, "gina");
        final IMContact bob = profile.findOrCreateContact(server.createAccount("bob", "pw"), "Bob", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the chat and runs its fragment transaction at once; the sidebar button and then
        // the gallery entry start the gallery for a result.
        AppComponents.chatController.showChat(main, bob, null);
        main.getSupportFragmentManager().executePendingTransactions();
        ((ChatFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content)).getView()
                .findViewById(R.id.chat_sidebar_button).performClick();
        main.drawerLayout.findViewById(R.id.chat_sidebar_gallery).performClick();
        // The started intent is kept so that later results can be handed to the chat as the answer
        // to it.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        GalleryFragment page = open(opened);
        GridView grid = page.getView().findViewById(R.id.grid);

        // In this mode a tap opens a preview instead of returning; position 1 is image a.
        grid.performItemClick(null, 1, 0);
        ShadowActivity gallery = shadowOf(page.getActivity());
        Intent preview = gallery.getNextStartedActivityForResult().intent;
        DetailViewActivity_ detail = Robolectric.buildActivity(DetailViewActivity_.class, preview).setup().get();
        // Ticking the preview's checkbox selects the item and shows a count of 1; back returns
        // that selection to the gallery.
        detail.findViewById(R.id.checkbox).performClick();
        assertEquals("1", detail.selectedCountView.getText().toString());
        detail.findViewById(R.id.back).performClick();
        // The preview's result code and intent are handed to the gallery explicitly, as if the
        // preview had returned.
        gallery.receiveResult(preview, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The gallery marks grid item 1 and records a as its first selection.
        assertTrue(page.items.getItem(1).isSelected());
        assertEquals(first, page.selected.get(0).dataItem.uri);

        // The preview of b carries the current selection count, 1, and b itself starts unticked.
        grid.performItemClick(null, 0, 0);
        preview = gallery.getNextStartedActivityForResult().intent;
        assertEquals(1, preview.getIntExtra("selected_count", 0));
        detail = Robolectric.buildActivity(DetailViewActivity_.class, preview).setup().get();
        assertFalse(detail.checkBox.isChecked());
        // Send from the preview returns to the gallery, which finishes with both items in
        // data_items: a, the earlier selection, then b, the previewed item.
        detail.findViewById(R.id.send_button).performClick();
        gallery.receiveResult(preview, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ArrayList<DataItem> sent = gallery.getResultIntent().getParcelableArrayListExtra("data_items");
        assertEquals(2, sent.size());
        assertEquals(first, sent.get(0).uri);
        assertEquals(second, sent.get(1).uri);

        // Backing out of the gallery sends nothing; its answer goes to the chat.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(0, sent(bob));
        // The real result is then delivered. Sending runs asynchronously, so the test polls until
        // both media messages reach SENT.
        shadowOf(main).receiveResult(opened, gallery.getResultCode(), gallery.getResultIntent());
        MediaStoreStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent(bob) == 2;
            }
        });
        server.stop();
    }

    @Test
    public void withoutStoragePermissionTheGalleryIsEmpty() throws Exception {
        // Storage reading is denied. The image row exists, yet the gallery shows no items and no
        // albums, not even an entry for all media, and the latest-media loader returns null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "Camera", 100, 0, 0);
        GalleryFragment page = open(new Intent(app, GalleryActivity_.class));
        assertEquals(0, page.items.getCount());
        assertEquals(0, page.albums.getCount());
        assertNull(new LatestMediaUriLoader(app).loadInBackground());
    }

    @Test
    public void latestMediaUriIsTheNewestExistingImageOrVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // date_added is 0 for every row, so only datetaken orders them: old 1000, new 3000,
        // deleted 9000 with its file then removed, and the video 3000.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", "Camera", 0, 1000, 0);
        Uri image = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", "Camera", 0, 3000, 0);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "deleted.jpg", "Camera", 0, 9000, 0);
        new File(app.getExternalFilesDir(null), "deleted.jpg").delete();
        Uri video = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "Camera", 0, 3000, 5000);
        // The 9000 row is skipped because its file no longer exists, and the 3000 tie between the
        // image and the video goes to the image.
        assertEquals(image, new LatestMediaUriLoader(app).loadInBackground());

        // A video taken at 4000 is now strictly the newest and is returned; its uri differs from
        // the earlier video's.
        Uri newer = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "w.mp4", "Camera", 0, 4000, 5000);
        assertEquals(newer, new LatestMediaUriLoader(app).loadInBackground());
        assertFalse(newer.equals(video));
    }
}
