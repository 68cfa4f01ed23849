/*
 * Builds the list of images, GIFs and videos for one media bucket, or for all rows when the bucket
 * id is "-1", and returns it as a MediaBucket for loader callbacks. loadInBackground runs
 * queryItems off the main thread. queryItems reads the image table and, unless videos are
 * excluded, the video table, keeps only rows whose file exists, and merges them newest first by
 * date added. Results go through setResult, which caches the bucket so onStartLoading can
 * redeliver it. A content observer registered in the constructor triggers reloads until reset.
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
import android.text.TextUtils;

import com.cyrevia.mobile.client.gallery.DataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.instantmessanger.sharing.LocalMediaProvider;
import ru.pelraro.permissions.PermissionUtils;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.mime.MimeTypes;

public final class MediaItemsLoader extends AsyncTaskLoader {

    private static final String[] IMAGE_PROJECTION = new String[] {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    private static final String[] VIDEO_PROJECTION = new String[] {
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
    };

    /**
     * Package-private and shared by all three registrations. While the loader is started it forces
     * a reload on change; otherwise it flags the change for the next start.
     */
    final Loader<MediaBucket>.ForceLoadContentObserver contentObserver;

    /**
     * Cached result of the last load. queryItems never returns null, so once a load has finished,
     * a start only queries again when the observer has flagged a change.
     */
    private MediaBucket lastResult;

    /**
     * Matched against the BUCKET_ID column in both queries; the value "-1" disables the filter.
     */
    private final String bucketId;

    /**
     * When true, the video table is not queried at all.
     */
    private final boolean excludeVideos;

    public MediaItemsLoader(Context context, String bucketId, boolean excludeVideos) {
        super(context);

        this.bucketId = bucketId;
        this.excludeVideos = excludeVideos;
        this.contentObserver = new Loader.ForceLoadContentObserver();

        // Register content observers to be notified when data has been saved.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.contentObserver);
        context.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, this.contentObserver);
        context.getContentResolver().registerContentObserver(
                LocalMediaProvider.CONTENT_URI, false, this.contentObserver);
    }

    @Override
    public void deliverResult(Object data) {
        setResult((MediaBucket) data);
    }

    @Override
    public Object loadInBackground() {
        return queryItems();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped.
        onStopLoading();

        getContext().getContentResolver().unregisterContentObserver(contentObserver);

        // At this point we can release the cached result.
        if (lastResult != null) {
            lastResult = null;
        }
    }

    /**
     * Delivers any cached bucket immediately and loads again only if content changed or nothing is
     * cached yet.
     */
    @Override
    protected void onStartLoading() {
        if (lastResult != null) {
            deliverResult(lastResult);
        }

        if (takeContentChanged() || lastResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    private MediaBucket queryItems() {
        Context context = getContext();

        // A null selection and null args return every row; otherwise one BUCKET_ID clause filters
        // both the image query and the video query.
        String selection = null;
        String[] selectionArgs = null;
        if (!bucketId.equals("-1")) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
            selectionArgs = new String[] { bucketId };
        }

        // Images and videos are queried separately, so a merged list has to be sorted by date.
        boolean needSort = false;

        List<DataItem> items = new ArrayList<>();

        // Without the permission nothing is queried, and an empty bucket is returned rather than
        // null.
        if (PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    selection,
                    selectionArgs,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                try {
                    final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    final int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    final int addDateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                    if (cursor.moveToFirst()) {
                        do {
                            String data = cursor.getString(dataColumnIndex);
                            if (TextUtils.isEmpty(data)) {
                                // Skip rows without a file path.
                                continue;
                            }

                            long id = cursor.getLong(idColumnIndex);
                            if (!new File(data).exists()) { // no such file
                                continue;
                            }

                            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            long addDate = cursor.isNull(addDateColumnIndex) ? 0 : cursor.getLong(addDateColumnIndex);

                            // The type comes from the file name's MIME type, not from the table.
                            // GIF is tested before the general image check, so a type matching
                            // both becomes GIF. A video MIME type still yields VIDEO, and a null
                            // or unmatched type leaves 0, so the row is skipped.
                            String mimeType = MimeTypes.getMimeTypeFromFileName(data);
                            int type = 0;
                            if (mimeType != null) {
                                if (MimeTypes.isGifMimeType(mimeType)) {
                                    type = DataItem.Type.GIF;
                                } else if (MimeTypes.isImageMimeType(mimeType)) {
                                    type = DataItem.Type.IMAGE;
                                } else if (MimeTypes.isVideoMimeType(mimeType)) {
                                    type = DataItem.Type.VIDEO;
                                }
                            }

                            if (type != 0) {
                                // Image items get an empty duration label; only video items carry
                                // a duration.
                                DataItem item = new DataItem(contentUri, addDate, type, "");
                                items.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            if (!excludeVideos) {
                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        selection,
                        selectionArgs,
                        MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                        final int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                        final int addDateColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED);
                        final int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                        if (cursor.moveToFirst()) {
                            do {
                                String data = cursor.getString(dataColumnIndex);
                                if (TextUtils.isEmpty(data)) {
                                    // Skip rows without a file path.
                                    continue;
                                }

                                long id = cursor.getLong(idColumnIndex);
                                // Videos with a zero duration are skipped along with missing
                                // files. The formatted string becomes the item's display label,
                                // and the raw milliseconds are stored as well.
                                long duration = cursor.getLong(durationColumnIndex);
                                String displayDurationTime = AndroidUtils.formatDuration(duration);

                                if (!new File(data).exists() || duration == 0) { // no such file or empty video
                                    continue;
                                }

                                Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                long addDate = cursor.isNull(addDateColumnIndex) ? 0 : cursor.getLong(addDateColumnIndex);

                                DataItem item = new DataItem(contentUri, addDate, DataItem.Type.VIDEO, displayDurationTime, duration);
                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // Set whenever the video branch runs, even if its cursor was null, because rows
                // from each table arrive sorted only within that table.
                needSort = true;
            }
        }

        // When videos are excluded, the image query's DATE_ADDED DESC order already holds, so
        // sorting is skipped.
        if (needSort) {
            Collections.sort(items, new Comparator<DataItem>() {
                @Override
                public int compare(DataItem item1, DataItem item2) {
                    // Sorts descending by dateAdded: with item1 at 50 and item2 at 80 this returns
                    // 1, so item2 comes first. Equal dates return 0, and because Collections.sort
                    // is stable, images stay ahead of videos with the same date.
                    return item1.dateAdded < item2.dateAdded ? 1 : (item1.dateAdded == item2.dateAdded ? 0 : -1);
                }
            });
        }

        return new MediaBucket(bucketId, items);
    }

    /**
     * After reset the result is dropped and the observer unregistered. When stopped but not reset,
     * the result is cached without delivery, so the next onStartLoading hands it over.
     */
    private void setResult(MediaBucket result) {
        if (isReset()) {
            // An async query came in while the loader is reset. We don't need the
            // result.
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            return;
        }

        lastResult = result;

        if (isStarted()) {
            super.deliverResult(lastResult);
        }
    }
}
