/*
 * The contract for loading images. The view-based load is tied to its view and is stopped with
 * clear, while the URL loads and loadAvatar return a LoadState that the caller clears to stop
 * delivery. Each call's ImageOptions carries the listener, cache policy and sizing.
 */
package ru.pelraro.instantmessanger.imageloading;

import android.view.View;

import ru.pelraro.instantmessanger.contacts.ICQContact;

/**
 * Loads images by URL or Uri into views or listeners.
 */
public interface ImageLoader {
    /**
     * Shows the image of source (a URL string, a Uri or a File) in view (an ImageView or a
     * RoundedBitmapView), replacing the view's earlier load.
     */
    void load(Object source, View view, ImageOptions options);

    /**
     * The returned LoadState is the handle for this one load; clearing it stops delivery to the
     * options' listener.
     */
    LoadState load(String url, int width, int height, ImageOptions options);

    LoadState load(String url, ImageOptions options);

    /**
     * Loads the image into the memory cache only.
     */
    void preload(String url, ImageOptions options);

    LoadState loadAvatar(ICQContact contact, int width, int height, ImageOptions options);

    /**
     * Stops the view's load, so an earlier image cannot appear in it later.
     */
    void clear(View view);
}
