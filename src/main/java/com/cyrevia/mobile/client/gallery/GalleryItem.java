/*
 * Mutable album row: GalleryHelper raises count and sets thumbnail while scanning; bucket id and
 * title never change.
 */
package com.cyrevia.mobile.client.gallery;

import android.net.Uri;

/**
 * One album row of the gallery: its bucket id, title, item count and newest item as thumbnail.
 */
public class GalleryItem {
    public final String bucketId;
    public final String title;
    public int count;
    public Uri thumbnail;

    public GalleryItem(String bucketId, String title) {
        this.bucketId = bucketId;
        this.title = title;
    }
}
