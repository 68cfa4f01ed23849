/*
 * Holds one listener, replaced by setListener and visible to subclasses in this package. Each
 * callback names the view concerned, for a changed image, load progress or a failure. No listener
 * is set at first, so a caller must allow for null.
 */
package com.cyrevia.mobile.ui.message;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Loads an image for a view and tells its listener how the load goes.
 */
public abstract class AbstractImageLoader {
    AbstractImageLoaderListener listener;

    public interface AbstractImageLoaderListener {
        void onImageChanged(String url, Drawable oldImage, Drawable newImage, View view);

        void onImageProgress(int total, int current, View view);

        void onImageLoadFailed(String url, Drawable errorImage, View view);
    }

    public void setListener(AbstractImageLoaderListener listener) {
        this.listener = listener;
    }
}
