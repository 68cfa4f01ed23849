/*
 * Holds one sticker's ImageView with the message, description, URL and size resolved for it, plus
 * its load settings and a failure callback. The mutable fields are public and set by callers; the
 * holder only stores them.
 */
package ru.pelraro.instantmessanger.modernui.chat.sticker;

import android.widget.ImageView;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.persist.store.Size;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;

/**
 * The image view of a sticker and what was resolved for the sticker it shows: its description,
 * URL and size.
 */
public class StickerViewHolder {
    public final ImageView imageView;
    /**
     * Every holder loads stickers with the MEMORY cache policy; a Settings object cannot change
     * once built.
     */
    public final Settings settings = new Settings(ImageOptions.CachePolicy.MEMORY);
    public IMMessage stickerMessage;
    public StickerDescription stickerDescription;
    /**
     * The URL and size are filled in by callers once resolved; both stay null until then.
     */
    public String url;
    public Size size;

    public StickerViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    /** How the holder's stickers are loaded. */
    public static final class Settings {
        private final ImageOptions.CachePolicy cachePolicy;

        public Settings(ImageOptions.CachePolicy cachePolicy) {
            this.cachePolicy = cachePolicy;
        }

        public ImageOptions.CachePolicy getCachePolicy() {
            return cachePolicy;
        }
    }

    /** A sticker that cannot be loaded shows the placeholder. */
    public static final class LoadCallback implements ImageLoadListener {
        private final StickerViewHolder holder;

        public LoadCallback(StickerViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Only failure is handled here. It sets the image directly on the holder's view, so it
         * must run on the main thread.
         */
        @Override
        public void onFailed() {
            // The failed sticker is replaced with a fixed drawable resource.
            holder.imageView.setImageResource(R.drawable.anisance_bl);
        }
    }
}
