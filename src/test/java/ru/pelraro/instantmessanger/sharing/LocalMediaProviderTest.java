/*
 * Exercises LocalMediaProvider through the app's ContentResolver. Files are written into the
 * per-mime folders that ContentUris2 names, then listed by bucket with a query, opened by a path
 * under CONTENT_URI, and probed with a path that climbs out of the media area. External storage is
 * reported as mounted before every test, and query results are read by column position in the
 * order COLUMNS gives.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.ContentUris2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The app's media folder through LocalMediaProvider, read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaProviderTest {
    /**
     * Order matters: the tests read these by index, 0 for the bucket id through 4 for the size.
     */
    private static final String[] COLUMNS = {MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE};
    private final ContentResolver resolver = App.getInstance().getContentResolver();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the folder if it is absent and writes the text as UTF-8, replacing any earlier file
     * of that name; "jpeg bytes" gives a 10-byte file, the size the query later reports.
     */
    private static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void bucketQueryListsItsFilesAndOneOpensForReading() throws Exception {
        File photo = write(ContentUris2.getDirectoryForMime("image/*", ""), "cat.jpg", "jpeg bytes");
        write(ContentUris2.getDirectoryForMime("video/*", ""), "walk.mp4", "video");

        // Filtering on the images bucket leaves out walk.mp4, which went into the video folder.
        try (Cursor c = resolver.query(LocalMediaProvider.CONTENT_URI, COLUMNS, "bucket_id=?", new String[]{"images"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("images", c.getString(0));
            assertEquals(App.getInstance().getString(ru.pelraro.instantmessanger.R.string.image), c.getString(1));
            assertEquals(Uri.fromFile(photo).toString(), c.getString(2));
            assertEquals("image/jpeg", c.getString(3));
            assertEquals(10, c.getLong(4));
        }
        try (Cursor all = resolver.query(LocalMediaProvider.CONTENT_URI, COLUMNS, null, null, null)) {
            // With no selection both buckets are listed, one file each, giving 2 rows.
            assertEquals(2, all.getCount());
        }

        // The path after CONTENT_URI is the bucket id followed by the file name.
        Uri uri = Uri.withAppendedPath(LocalMediaProvider.CONTENT_URI, "images/cat.jpg");
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals("jpeg bytes", new String(readAll(in), "UTF-8"));
        }
    }

    @Test
    public void nothingOutsideMediaIsOpenedListedOrWritten() throws Exception {
        write(ContentUris2.getStorageDir(), "secret.txt", "private");
        // The ".." segment leads from the provider's root to secret.txt, which sits in the storage
        // folder rather than in a media folder.
        Uri outside = Uri.parse(LocalMediaProvider.CONTENT_URI + "/../secret.txt");
        try {
            resolver.openInputStream(outside).close();
            fail("opened a file outside media/");
        } catch (FileNotFoundException expected) {
        }
        try (Cursor c = resolver.query(outside, COLUMNS, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
        try {
            resolver.insert(LocalMediaProvider.CONTENT_URI, new ContentValues());
            fail("inserted");
        } catch (UnsupportedOperationException expected) {
        }
    }

    /**
     * Copies the stream one byte at a time until read returns -1; closing the stream is left to
     * the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
