/*
 * Holds the types a thumbnail load passes around: a Thumbnail marker, its bitmap form, and an
 * abstract Callback whose hooks MessageThumbnailLoader calls in turn.
 */
package com.cyrevia.mobile.ui.thumbnail;

import android.graphics.Bitmap;

/**
 * What a thumbnail load of a message delivers, and the callback that hears of it.
 */
public final class MediaThumbnail {
    private MediaThumbnail() {
    }

    /** A loaded thumbnail. */
    public interface Thumbnail {
    }

    /**
     * The only Thumbnail kind the message loader delivers.
     */
    public static final class BitmapThumbnail implements Thumbnail {
        public final Bitmap bitmap;

        public BitmapThumbnail(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Told on the main thread how one load goes: onStart, then onLoaded or onCancelled, then
     * onFinish. T is the kind of thumbnail the callback expects.
     */
    public abstract static class Callback<T extends Thumbnail> {
        /**
         * Read once per load, before onStart, and handed back with the result.
         */
        public abstract ThumbnailSize getSize();

        /**
         * Takes a plain Thumbnail rather than T, so a callback casts to the kind it expects.
         */
        public abstract void onLoaded(Thumbnail thumbnail, ThumbnailSize size);

        public void onStart() {
        }

        /** False skips the load. */
        public boolean shouldLoad() {
            return true;
        }

        /** True keeps the decoded thumbnail in the memory cache. */
        public boolean isCacheable() {
            return false;
        }

        public void onCancelled() {
        }

        public void onFinish() {
        }
    }
}
