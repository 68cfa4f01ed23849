/*
 * Resolves a file path for a URI: a file URI gives its own path, and any other URI is queried for
 * the MediaStore DATA column.
 */
package ru.pelraro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Local file paths behind URIs.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /** The file path of a file URI or of a content URI that has one; else null. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // No cursor, an empty result or a RuntimeException from the provider all give null.
            // The cursor is closed in finally either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            AndroidUtils.closeCursor(cursor);
        }
    }
}
