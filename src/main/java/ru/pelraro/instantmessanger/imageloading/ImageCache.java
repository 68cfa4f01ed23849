/*
 * A bitmap reuse pool: callers take a matching bitmap before allocating a new one and hand back
 * bitmaps they no longer show.
 */
package ru.pelraro.instantmessanger.imageloading;

import android.graphics.Bitmap;

/**
 * A pool of bitmaps that are no longer shown, handed out again for new ones of the same size.
 */
public interface ImageCache {
    /**
     * A pooled bitmap of this size and config with its pixels cleared, or null if the pool has none.
     */
    Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

    /**
     * Offers a bitmap back to the pool; the implementation decides whether to keep it.
     */
    void releaseBitmap(Bitmap bitmap);
}
