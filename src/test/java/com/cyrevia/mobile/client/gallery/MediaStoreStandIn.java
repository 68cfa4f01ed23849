/*
 * An in-memory SQLite store with "images" and "video" tables answers content queries and inserts
 * sent to the "media" authority. The table is taken from the URI's second path segment. A URI
 * naming a single row narrows the query to that row's id. Inserts return the same URI with the new
 * row id appended. The static helpers are shared by the tests: signIn registers a profile with a
 * session, and waitFor polls a condition while draining the main looper, failing after five
 * seconds.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.icq.ICQProfile;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store for the tests (an SQLite table per kind, addressed as MediaStore
 * addresses it), and the tests' shared steps.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes the database in-memory, so every provider instance starts with empty
        // tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Both tables get the same columns, so image and video rows can be inserted and
            // queried with one projection.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, datetaken INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().size() == 4) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        // Segment 1 is the table name, "images" in the example above.
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id that db.insert returns is appended unchanged, so a failed insert yields a URI
        // ending in -1.
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    static void install() {
        // This binds the provider to the "media" authority inside Robolectric, so the app's media
        // queries reach these tables.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** A stored account with a session, as the app finds it at start after a sign-in. */
    public static void signIn() {
        IcqProfileData data = new IcqProfileData();
        data.profileId = "gallery@messenger.example";
        data.uin = "gallery";
        data.aimsid = "aimsid-1";
        // The profile gets a uin and an aimsid, so it counts as signed in with a session.
        AppComponents.profileController.addProfile(new ICQProfile(data));
    }

    /** Runs the main looper until the condition holds (background loads post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is five seconds from the first check.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // The assertion fails only once the condition is still false after the deadline has
            // passed.
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Running the posted main-looper tasks delivers background results before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
