/*
 * Finds the most recent image or video on shared storage whose file still exists and hands its
 * content URI to loader callbacks. loadInBackground runs off the main thread. It scans the image
 * table and then the video table, each newest first by date taken, and keeps the later of the two
 * hits. Results pass through setResult, which caches them in latestUri so a restart can redeliver
 * without querying. One observer is registered on three content URIs in the constructor and
 * removed again on reset.
 */
package com.cyrevia.mobile.client.gallery.loader;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.io.File;

import ru.pelraro.instantmessanger.sharing.LocalMediaProvider;
import ru.pelraro.permissions.PermissionUtils;
import ru.pelraro.util.UriUtils;

/**
 * Declared with a raw AsyncTaskLoader type, so loadInBackground and deliverResult exchange Object,
 * and deliverResult casts back to Uri.
 */
public final class LatestMediaUriLoader extends AsyncTaskLoader {

    /**
     * Cached result of the last completed load. It is null before any load and also when the last
     * load found no usable item, so in either case the next start queries again.
     */
    private Uri latestUri;
    /**
     * While the loader is started, a change on any observed URI forces a reload; otherwise the
     * change is only flagged for the next start.
     */
    private final Loader<Uri>.ForceLoadContentObserver contentObserver;

    private String[] projection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    public LatestMediaUriLoader(final Context context) {
        super(context);
        this.contentObserver = new Loader.ForceLoadContentObserver();

        // Register content observers to be notified when data has been saved.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.contentObserver);
        context.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, this.contentObserver);
        context.getContentResolver().registerContentObserver(
                LocalMediaProvider.CONTENT_URI, false, this.contentObserver);
    }

    /**
     * Routes every result through setResult, including the cached one redelivered from
     * onStartLoading, so the reset check and caching apply in one place.
     */
    @Override
    public void deliverResult(Object data) {
        setResult((Uri) data);
    }

    @Override
    public Object loadInBackground() {
        return queryLatestUri();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped.
        onStopLoading();

        getContext().getContentResolver().unregisterContentObserver(contentObserver);

        // At this point we can release the cached result.
        if (latestUri != null) {
            latestUri = null;
        }
    }

    /**
     * Redelivers the cached URI at once, then queries again if the observer flagged a change or
     * nothing is cached; a cached URI with no pending change is used as is.
     */
    @Override
    protected void onStartLoading() {
        if (latestUri != null) {
            deliverResult(latestUri);
        }

        if (takeContentChanged() || latestUri == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Returns the newer of the first existing image and the first existing video. It returns null
     * when neither table yields one or when the read permission is missing, in which case both
     * queries are skipped.
     */
    private Uri queryLatestUri() {
        Context context = getContext();

        Candidate imageCandidate = null;
        Candidate videoCandidate = null;

        if (PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            if (cursor != null) {
                try {
                    final int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    final int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    if (cursor.moveToFirst()) {
                        // Take the newest row whose file still exists.
                        do {
                            long id = cursor.getLong(idColumnIndex);
                            // A null date becomes 0, so an undated item loses any comparison
                            // against a dated item of the other kind.
                            long date = cursor.isNull(dateColumnIndex) ? 0 : cursor.getLong(dateColumnIndex);

                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            // Each row is resolved to a filesystem path and checked on disk; a row
                            // whose file is gone is passed over in favour of the next older row.
                            String data = UriUtils.getPath(context, uri);
                            if (data != null && new File(data).exists()) {
                                imageCandidate = new Candidate(uri, date);
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            if (cursor != null) {
                try {
                    final int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    final int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    if (cursor.moveToFirst()) {
                        // Take the newest row whose file still exists.
                        do {
                            long id = cursor.getLong(idColumnIndex);
                            long date = cursor.isNull(dateColumnIndex) ? 0 : cursor.getLong(dateColumnIndex);

                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            String data = UriUtils.getPath(context, uri);
                            if (data != null && new File(data).exists()) {
                                videoCandidate = new Candidate(uri, date);
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        if (imageCandidate == null && videoCandidate == null)
            return null;

        if (imageCandidate == null)
            return videoCandidate.uri;

        if (videoCandidate == null)
            return imageCandidate.uri;

        // Ties go to the image: with both dates at 1000 the image URI is returned, and only a
        // strictly larger video date such as 1001 wins.
        if (videoCandidate.dateTaken > imageCandidate.dateTaken)
            return videoCandidate.uri;

        return imageCandidate.uri;
    }

    /**
     * After reset the result is dropped and the observer is unregistered. While stopped but not
     * reset, the result is cached yet not delivered, so onStartLoading can hand it over later.
     */
    private void setResult(Uri result) {
        if (isReset()) {
            // An async query came in while the loader is reset. We don't need the
            // result.
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            return;
        }

        latestUri = result;

        if (isStarted()) {
            super.deliverResult(latestUri);
        }
    }

    /**
     * Holds the first usable row from one media table with its date taken, for the final
     * comparison in queryLatestUri.
     */
    private static final class Candidate {
        Uri uri;
        long dateTaken;

        Candidate(Uri uri, long dateTaken) {
            this.uri = uri;
            this.dateTaken = dateTaken;
        }
    }
}
