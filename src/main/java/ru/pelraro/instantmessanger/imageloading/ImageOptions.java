/*
 * Immutable settings for one image load, copied from a filled-in ImageOptionsBuilder. The
 * builder's public fields are set directly and setSize sets the dimensions. build then settles on
 * one context and one listener from what was set.
 */
package ru.pelraro.instantmessanger.imageloading;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * How one image is loaded and shown. Built through builder(); a width or height of 0 or less
 * means the image's own size.
 */
public class ImageOptions {
    public final Context context;
    public final Fragment fragment;
    public final ImageLoadListener listener;
    public final ImageOptionsType type;
    public final ImageScaleMode scaleMode;
    public final CachePolicy cachePolicy;
    public final int placeholderResId;
    public final int width;
    public final int height;

    ImageOptions(ImageOptionsBuilder b) {
        // An explicit context wins. With no context but a fragment, the fragment's activity is
        // used as read at build time; with neither set, context is null.
        context = b.context != null || b.fragment == null ? b.context : b.fragment.getActivity();
        fragment = b.fragment;
        // One listener is kept by precedence: listener, then callback, then target; with only
        // callback and target set, callback is used.
        listener = b.listener != null ? b.listener : b.callback != null ? b.callback : b.target;
        type = b.type;
        scaleMode = b.scaleMode;
        cachePolicy = b.cachePolicy;
        placeholderResId = b.placeholderResId;
        width = b.width;
        height = b.height;
    }

    public static ImageOptionsBuilder builder() {
        return new ImageOptionsBuilder();
    }

    public enum ImageOptionsType {
        IMAGE, AVATAR, BADGE, THUMBNAIL
    }

    public enum ImageScaleMode {
        FIT_CENTER, CENTER_CROP, THUMBNAIL
    }

    /**
     * MEMORY keeps the decoded image in the memory cache; NONE does not.
     */
    public enum CachePolicy {
        MEMORY, NONE
    }

    public static class ImageOptionsBuilder {
        public Context context;
        public Fragment fragment;
        public ImageLoadListener listener;
        public ImageLoadListener callback;
        public ImageLoadListener target;
        /**
         * The defaults are IMAGE type and MEMORY caching; scaleMode stays null and
         * placeholderResId stays 0 unless set.
         */
        public ImageOptionsType type = ImageOptionsType.IMAGE;
        public ImageScaleMode scaleMode;
        public CachePolicy cachePolicy = CachePolicy.MEMORY;
        public int placeholderResId;
        /**
         * These fields are package-private, so code outside the package can set the size only
         * through setSize.
         */
        int width;
        int height;

        public ImageOptionsBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
