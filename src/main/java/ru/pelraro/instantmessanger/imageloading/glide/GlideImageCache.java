/*
 * An in-memory pool that implements ImageCache with a list guarded by the instance lock.
 * obtainBitmap takes the first exact match by width, height and config, and releaseBitmap appends,
 * evicting the oldest entry first.
 */
package ru.pelraro.instantmessanger.imageloading.glide;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.imageloading.ImageCache;

/**
 * Keeps up to 8 released mutable bitmaps for reuse.
 */
public class GlideImageCache implements ImageCache {
    private final List<Bitmap> pool = new ArrayList<>();

    @Override
    public synchronized Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        for (int i = 0; i < pool.size(); i++) {
            Bitmap b = pool.get(i);
            if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == config) {
                pool.remove(i);
                // eraseColor(0) sets every pixel to transparent, so no old image shows through.
                b.eraseColor(0);
                return b;
            }
        }
        return null;
    }

    @Override
    public synchronized void releaseBitmap(Bitmap bitmap) {
        // Null, immutable, recycled or already pooled bitmaps are ignored, so the pool never holds
        // the same bitmap twice.
        if (bitmap == null || !bitmap.isMutable() || bitmap.isRecycled() || pool.contains(bitmap)) {
            return;
        }
        // At eight entries the oldest is removed and recycled before the new one is added, so the
        // pool never holds more than eight.
        if (pool.size() >= 8) {
            pool.remove(0).recycle();
        }
        pool.add(bitmap);
    }
}
