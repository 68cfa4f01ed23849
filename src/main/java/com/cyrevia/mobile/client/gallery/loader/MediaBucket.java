/*
 * Pairs a bucket id with its loaded items; it is the object GalleryFragment's loader delivers.
 */
package com.cyrevia.mobile.client.gallery.loader;

import com.cyrevia.mobile.client.gallery.DataItem;

import java.util.List;

/**
 * The media items of one album (bucket id "-1": all albums), newest first.
 */
public class MediaBucket {
    public final String id;
    public final List<DataItem> items;

    public MediaBucket(String id, List<DataItem> items) {
        this.id = id;
        this.items = items;
    }
}
