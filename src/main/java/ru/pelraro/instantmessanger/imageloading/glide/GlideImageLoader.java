/*
 * Loads an image from an http(s) URL, a file path or a content Uri and hands the bitmap to a view,
 * a listener or both. Every public entry point ends in start. start rejects empty sources and
 * checks an in-memory LRU cache keyed by source and target size. On a miss it fetches and decodes
 * on a two-thread pool, then posts back to the main thread to deliver the bitmap or report
 * failure. Loads bound to a view are tracked in a weak map, so a newer load on the same view, or
 * clear, marks the older LoadState cleared and its result is dropped.
 */
package ru.pelraro.instantmessanger.imageloading.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.cyrevia.mobile.ui.message.RoundedBitmapView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.imageloading.LoadState;
import ru.pelraro.util.Logger;

/**
 * Fetches images (http over the app's one client, files, content Uris) on two background threads,
 * decodes them down to the asked size, keeps them in an 8 MB memory cache and delivers them on the
 * main thread.
 */
public class GlideImageLoader implements ImageLoader {
    /**
     * Capacity 8 << 20 is 8,388,608. Because sizeOf counts bitmap bytes, the cache holds about 8
     * MB of pixels and evicts the least recently used entries beyond that.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counting bytes rather than entries means one 1024x1024 ARGB_8888 bitmap (4 MB) fills
            // half the cache.
            return value.getByteCount();
        }
    };
    /**
     * At most two fetch-and-decode jobs run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a view that is otherwise unreferenced drop out together with its pending
     * state. Only loads started with a view are recorded here.
     */
    private final Map<View, LoadState> views = new WeakHashMap<>();

    @Override
    public void load(Object source, View view, ImageOptions options) {
        // Cancels any load still pending for this view first, so a slower earlier result cannot
        // overwrite the new one.
        clear(view);
        if (options.placeholderResId != 0 && view instanceof ImageView) {
            ((ImageView) view).setImageResource(options.placeholderResId);
        }
        // A size from the options wins; otherwise the view's current size is used. That size is 0
        // before layout, which turns off downsampling in decode unless THUMBNAIL turns it into
        // 256.
        int w = options.width > 0 ? options.width : view.getWidth();
        int h = options.height > 0 ? options.height : view.getHeight();
        // toString lets any source object be passed; a null source becomes null and fails in
        // start.
        views.put(view, start(source == null ? null : source.toString(), w, h, options, view));
    }

    @Override
    public LoadState load(String url, int width, int height, ImageOptions options) {
        return start(url, width, height, options, null);
    }

    @Override
    public LoadState load(String url, ImageOptions options) {
        return start(url, options.width, options.height, options, null);
    }

    @Override
    public void preload(String url, ImageOptions options) {
        // Runs a load with no view and discards its state. The decoded bitmap stays in memory
        // unless cachePolicy is NONE.
        load(url, options);
    }

    @Override
    public LoadState loadAvatar(ICQContact contact, int width, int height, ImageOptions options) {
        // A null or empty avatar URL fails at once, like any other empty source.
        return start(AppComponents.avatarController.getAvatarUrl(contact), width, height, options, null);
    }

    @Override
    public void clear(View view) {
        // The view is removed from the map before clearing, so it no longer points at a cancelled
        // state.
        LoadState state = views.remove(view);
        if (state != null) {
            state.clear();
        }
    }

    /**
     * Returns LoadState.NONE for an empty source, a fresh untracked state for a cache hit that has
     * already been delivered, or otherwise the state that the background job checks. The listener
     * hears onStarted only on a cache miss.
     */
    private LoadState start(final String source, int width, int height, final ImageOptions options, final View view) {
        final ImageLoadListener listener = options.listener;
        // A null or empty string, or the text of Uri.EMPTY, counts as no source: the listener
        // hears onFailed at once and nothing is queued.
        if (TextUtils.isEmpty(source) || Uri.EMPTY.toString().equals(source)) {
            if (listener != null) {
                listener.onFailed();
            }
            return LoadState.NONE;
        }
        // THUMBNAIL with an unknown size falls back to 256x256 so that decode still downsamples.
        // Other modes with a zero size decode at full resolution.
        if (options.scaleMode == ImageOptions.ImageScaleMode.THUMBNAIL && (width <= 0 || height <= 0)) {
            width = height = 256;
        }
        final int w = width;
        final int h = height;
        // The key includes the target size, so "a.jpg" at 100x100 becomes "a.jpg@100x100", an
        // entry separate from the same source at 200x200.
        final String key = source + '@' + w + 'x' + h;
        Bitmap cached = memory.get(key);
        if (cached != null) {
            // A hit is delivered synchronously on the calling thread with fromCache true.
            deliver(cached, true, options, view);
            return new LoadState();
        }
        final LoadState state = new LoadState();
        if (listener != null) {
            listener.onStarted();
        }
        // Falls back to the application context, which is enough to reach the content resolver.
        final Context context = options.context != null ? options.context : App.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the fetch if the load was cleared while it waited in the queue.
                if (state.isCleared()) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    // A network, file or runtime error is logged and leaves bitmap null. Bytes
                    // that BitmapFactory cannot decode also give null, and all of these end in
                    // onFailed.
                    bitmap = decode(fetch(context, source), w, h);
                } catch (IOException | RuntimeException e) {
                    Logger.debug("Image load failed {}: {}", source, e);
                }
                final Bitmap result = bitmap;
                // The bitmap is cached even if the load was cleared meanwhile, so a later request
                // can reuse it; CachePolicy.NONE keeps it out.
                if (result != null && options.cachePolicy != ImageOptions.CachePolicy.NONE) {
                    memory.put(key, result);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A second check on the main thread drops a result whose load was cleared
                        // between decoding and this post.
                        if (state.isCleared()) {
                            return;
                        }
                        if (view != null) {
                            // Getting here means this state was not cleared. A newer load on the
                            // same view would have cleared it first, so the view's entry is still
                            // this load and can be removed.
                            views.remove(view);
                        }
                        if (result != null) {
                            deliver(result, false, options, view);
                        } else if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
        return state;
    }

    /**
     * FIT_CENTER maps to FIT_CENTER and any other non-null mode to CENTER_CROP; a null mode leaves
     * the view's scale type alone. The listener hears onLoaded after the view has been set.
     */
    private static void deliver(Bitmap bitmap, boolean fromCache, ImageOptions options, View view) {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (options.scaleMode == ImageOptions.ImageScaleMode.FIT_CENTER) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (options.scaleMode != null) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            image.setImageBitmap(bitmap);
        } else if (view instanceof RoundedBitmapView) {
            ((RoundedBitmapView) view).setImageBitmap(bitmap);
        }
        if (options.listener != null) {
            options.listener.onLoaded(bitmap, fromCache);
        }
    }

    private static byte[] fetch(Context context, String source) throws IOException {
        // http(s) goes through the shared client. try-with-resources closes the response after the
        // whole body is read.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            try (Response response = HttpClientProvider.fetchResponse(source)) {
                return response.body().bytes();
            }
        }
        // No scheme means a plain file path, and "file" means the Uri's path. Any other scheme
        // goes to the ContentResolver, whose openInputStream may return null.
        Uri uri = Uri.parse(source);
        InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getScheme() == null ? source : uri.getPath()))
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + source);
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read blocks until it gets at least one byte or returns -1 at end of stream, so the
            // loop stops only when the input is exhausted.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Decodes at the largest power-of-two step that still covers width x height.
     */
    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        o.inSampleSize = 1;
        // For a 4000x3000 image and a 500x500 target, the sample size doubles to 2 (2000x1500) and
        // to 4 (1000x750). It stops there because 4000/8 = 500 but 3000/8 = 375 < 500, so the
        // image decodes at about 1000x750. A zero target keeps the size at 1.
        while (width > 0 && height > 0 && o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        // The second pass decodes pixels at the chosen sample size.
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }
}
