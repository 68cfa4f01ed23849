/*
 * Read-only content provider for files under the app's media directory. A query on CONTENT_URI
 * lists the image and video directories as buckets, optionally filtered by bucket id, with one row
 * per file sorted by ContentUris2.MediaFileSort. Any other URI maps to a single file inside the
 * media directory, and openFile opens that file read-only. insert, update and delete throw. The
 * "update" call notifies observers of CONTENT_URI, and every returned cursor watches its own query
 * URI, so observers see the change.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.ContentUris2;
import ru.pelraro.util.mime.MimeTypes;

public class LocalMediaProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.cyrevia.mobile.client.LocalMediaProvider");

    /**
     * Captured in onCreate; query skips the bucket directories while it is null.
     */
    private Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name is handled by the base implementation alone.
        if (TextUtils.equals(method, "update")) {
            context.getContentResolver().notifyChange(CONTENT_URI,null);
        }
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported here; MIME appears only as a cursor column.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; the file is always opened read-only.
        final File file = getMediaFile(uri);
        if (file != null && file.exists()) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the projection exactly, and addRow iterates over it, so callers must pass
        // one.
        MatrixCursor c = new MatrixCursor(projection);

        if (uri.equals(CONTENT_URI)) {
            // The bucket filter applies only for the exact selection "BUCKET_ID=?"; any other
            // selection is ignored and all buckets are returned.
            String filterBucketId = TextUtils.equals(selection, MediaStore.Images.Media.BUCKET_ID + "=?") ? selectionArgs[0] : "";

            List<MediaBucket> buckets = new ArrayList<>();

            if (context != null) {
                File imgMedia = ContentUris2.getDirectoryForMime("image/*", "");
                File vidMedia = ContentUris2.getDirectoryForMime("video/*", "");

                // A bucket is listed only when its directory exists and has at least one entry.
                if (imgMedia!=null && imgMedia.exists() && imgMedia.listFiles().length > 0) {
                    buckets.add(new MediaBucket("images",context.getString(R.string.image),imgMedia));
                }

                if (vidMedia!=null && vidMedia.exists() && vidMedia.listFiles().length > 0) {
                    buckets.add(new MediaBucket("videos",context.getString(R.string.video),vidMedia));
                }
            }

            for (MediaBucket bucket : buckets) {
                // An empty filter matches every bucket; with "videos" as the argument only video
                // rows are added.
                if (TextUtils.isEmpty(filterBucketId) || TextUtils.equals(bucket.id, filterBucketId)) {
                    final File[] list = bucket.directory.listFiles();
                    Arrays.sort(list, new ContentUris2.MediaFileSort());
                    for (File file : list) {
                        // The DATA column holds the file Uri rather than a path.
                        addRow(c, projection, bucket.id, bucket.title, file, Uri.fromFile(file));
                    }
                }
            }
        } else {
            // Any other URI is resolved as a path inside the media directory; its row has null
            // bucket id and title.
            final File file = getMediaFile(uri);
            if (file != null && file.exists()) {
                addRow(c, projection, null, null, file, uri);
            }
        }
        // Lets the "update" call in call() reach cursors opened on CONTENT_URI.
        c.setNotificationUri(context.getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Fills one row in projection order; unknown columns get null so the row width always matches
     * the projection.
     */
    private static void addRow(MatrixCursor c, String[] columns, String bucketId, String bucketTitle, File file, Uri uri) {
        MatrixCursor.RowBuilder row = c.newRow();
        for (String column : columns) {
            switch (column) {
                case MediaStore.Images.ImageColumns.BUCKET_ID:
                    row.add(bucketId);
                    break;
                case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME:
                    row.add(bucketTitle);
                    break;
                case MediaStore.Images.ImageColumns.DATA:
                    row.add(uri);
                    break;
                case MediaStore.Images.ImageColumns.SIZE:
                    row.add(file.length());
                    break;
                case MediaStore.Images.ImageColumns.MIME_TYPE:
                    row.add(MimeTypes.getMimeTypeFromFileName(file.getName()));
                    break;
                case MediaStore.Images.ImageColumns.DATE_MODIFIED:
                    row.add(file.lastModified());
                    break;
                default:
                    row.add(null);
                    break;
            }
        }
    }

    /**
     * Uses external app storage when it is mounted and available, otherwise internal files; in
     * both cases the "media" subdirectory.
     */
    private static File getMediaDir() {
        final File publicMediaDir = App.getInstance().getExternalFilesDir(null);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && publicMediaDir != null) {
            return new File(publicMediaDir, "media");
        }
        return new File(App.getInstance().getFilesDir(), "media");
    }

    /**
     * For example, "/a/b.jpg" resolves to mediaDir/a/b.jpg and is returned, while "/../x" resolves
     * outside and gives null, as does a failed canonicalization. The trailing separator keeps a
     * sibling such as "media2" from passing the prefix test.
     */
    private static File getMediaFile(Uri uri) {
        final File mediaDir = getMediaDir();
        final File file = new File(mediaDir, uri.getPath());
        try {
            final String basePath = mediaDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            // path cannot be resolved
        }
        return null;
    }

    private static final class MediaBucket {
        String id;
        String title;
        File directory;

        public MediaBucket(String id, String title, File directory) {
            this.id = id;
            this.title = title;
            this.directory = directory;
        }
    }
}
