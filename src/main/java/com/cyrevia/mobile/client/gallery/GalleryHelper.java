/*
 * Reads albums from the external image table and, unless only images are wanted, the video table,
 * newest first, and counts each item in its own album and in the leading all-media entry. Images
 * are scanned before videos, so a mixed album's thumbnail, and the all-media one, come from images
 * when any exist. returnItems packs the chosen items and the recipient into the activity's result
 * and finishes it.
 */
package com.cyrevia.mobile.client.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.libverify.R;
import ru.pelraro.permissions.PermissionUtils;

import static android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
import static android.provider.MediaStore.Images.ImageColumns.BUCKET_ID;
import static android.provider.MediaStore.Images.ImageColumns.DATA;
import static android.provider.MediaStore.Images.ImageColumns.DATE_ADDED;
import static android.provider.MediaStore.Images.ImageColumns._ID;

/**
 * The gallery screen's albums, read from the media store, and its answer to the caller.
 */
public class GalleryHelper {
    private final Activity activity;

    public GalleryHelper(Activity activity) {
        this.activity = activity;
    }

    /** "All media" (bucket "-1") then one row per album of existing files and non-empty videos; empty without the storage permission. */
    List<GalleryItem> loadAlbums(boolean onlyImages) {
        // Keyed by bucket id in insertion order: all media stays first, other albums follow in the
        // order met, and an image and a video album with the same bucket id share one row.
        Map<String, GalleryItem> albums = new LinkedHashMap<>();
        if (PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            albums.put("-1", new GalleryItem("-1", activity.getString(R.string.gallery_all_media)));
            addAlbums(albums, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            if (!onlyImages) {
                // Zero-length videos are left out of both the albums and the counts.
                addAlbums(albums, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DURATION + " > 0");
            }
        }
        return new ArrayList<>(albums.values());
    }

    private void addAlbums(Map<String, GalleryItem> albums, Uri table, String selection) {
        // DATE_ADDED DESC puts the newest rows first, so the first counted row of each album
        // becomes its thumbnail.
        Cursor cursor = activity.getContentResolver().query(table, new String[]{_ID, DATA, BUCKET_ID, BUCKET_DISPLAY_NAME}, selection, null, DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(1);
                // Rows with an empty path, or whose file no longer exists, are skipped and not
                // counted.
                if (TextUtils.isEmpty(data) || !new File(data).exists()) {
                    continue;
                }
                GalleryItem album = albums.get(cursor.getString(2));
                if (album == null) {
                    album = new GalleryItem(cursor.getString(2), cursor.getString(3));
                    albums.put(album.bucketId, album);
                }
                Uri uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                count(album, uri);
                // Each item counts twice: 3 camera images and 2 download images give counts of 3,
                // 2 and 5 for all media.
                count(albums.get("-1"), uri);
            }
        } finally {
            cursor.close();
        }
    }

    private static void count(GalleryItem album, Uri uri) {
        // Only the first uri counted sets the thumbnail; later ones only raise the count.
        if (album.thumbnail == null) {
            album.thumbnail = uri;
        }
        album.count++;
    }

    /** Answers the caller with the chosen items (the first one as the data URI) and their recipient, and closes. */
    void returnItems(List<DataItem> items) {
        // items must not be empty, since the first one becomes the data URI, and the activity must
        // be a BaseGalleryActivity for the recipient cast.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(items.get(0).uri)
                .putParcelableArrayListExtra("data_items", new ArrayList<>(items))
                .putExtra("recipient", ((BaseGalleryActivity) activity).recipient));
        activity.finish();
    }
}
