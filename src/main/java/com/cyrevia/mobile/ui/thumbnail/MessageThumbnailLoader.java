/*
 * Turns a message into an image source and asks the app's image loader for it at up to 512 pixels
 * a side. The outcome is relayed to a MediaThumbnail.Callback.
 */
package com.cyrevia.mobile.ui.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.sharing.MediaMessage;

/**
 * Loads the thumbnails of media messages: the local preview file when there is one, else the
 * message's original. One per process.
 */
public class MessageThumbnailLoader {
    /** The side of a MAX_THUMBNAIL thumbnail in pixels. */
    private static final int MAX_SIDE = 512;
    private static MessageThumbnailLoader instance;

    public static synchronized MessageThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MessageThumbnailLoader();
        }
        return instance;
    }

    /** Nothing to set up. */
    public void init() {
    }

    /**
     * The callback's hooks run in this order: shouldLoad, getSize, onStart, isCacheable, then
     * onLoaded or onCancelled, each followed by onFinish.
     */
    public void loadThumbnail(IMMessage message, final MediaThumbnail.Callback<?> callback) {
        if (!callback.shouldLoad()) {
            return;
        }
        final ThumbnailSize size = callback.getSize();
        callback.onStart();
        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.type = ImageOptions.ImageOptionsType.THUMBNAIL;
        builder.scaleMode = ImageOptions.ImageScaleMode.THUMBNAIL;
        // A callback that is not cacheable asks for no caching at all.
        builder.cachePolicy = callback.isCacheable() ? ImageOptions.CachePolicy.MEMORY : ImageOptions.CachePolicy.NONE;
        builder.listener = new ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap, boolean fromCache) {
                callback.onLoaded(new MediaThumbnail.BitmapThumbnail(bitmap), size);
                callback.onFinish();
            }

            @Override
            public void onFailed() {
                // A failed load reaches the callback as onCancelled, since it has no separate
                // failure hook.
                callback.onCancelled();
                callback.onFinish();
            }
        };
        App.getImageLoader().load(getSource(message), MAX_SIDE, MAX_SIDE, builder.build());
    }

    private static String getSource(IMMessage message) {
        if (message instanceof MediaMessage) {
            String preview = ((MediaMessage) message).meta.previewPath;
            // The preview is used only if its path is non-empty and the file still exists. A
            // deleted preview falls back to the original URL, as does every message that is not a
            // MediaMessage.
            if (!TextUtils.isEmpty(preview) && new File(preview).exists()) {
                return preview;
            }
        }
        return message.getOriginalUrl();
    }
}
