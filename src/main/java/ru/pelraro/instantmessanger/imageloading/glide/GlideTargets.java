/*
 * Holds listener adapters that pass a load's outcome to code outside a view; BitmapFuture turns
 * the asynchronous callbacks into a blocking wait.
 */
package ru.pelraro.instantmessanger.imageloading.glide;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;

/**
 * Targets that take a load's result outside a view.
 */
public final class GlideTargets {
    private GlideTargets() {
    }

    /**
     * Lets a background thread wait for a bitmap; result stays null if the load fails.
     */
    public static final class BitmapFuture implements ImageLoadListener {
        /**
         * A count of 1 means the first onLoaded or onFailed releases every waiter; later calls
         * leave the latch at zero.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile so a waiting thread sees the bitmap written by the delivering thread.
         */
        public volatile Bitmap result;

        @Override
        public void onLoaded(Bitmap bitmap, boolean fromCache) {
            result = bitmap;
            done.countDown();
        }

        @Override
        public void onFailed() {
            done.countDown();
        }

        /**
         * Returns after timeoutMs even with no outcome and does not say which case happened, so
         * timeout and failure both leave result null.
         */
        public void await(long timeoutMs) throws InterruptedException {
            done.await(timeoutMs, TimeUnit.MILLISECONDS);
        }
    }
}
