/*
 * Shows a sticker row. bind reads the sticker's pack and id from the message, asks the store for
 * its size and URL, and loads it. onMeasure then uses that size. The size field links the two, so
 * a row measured before bind uses plain ImageView sizing.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.widget.ImageView;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.persist.store.Size;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;

/**
 * A row showing a sticker from the store at the size the store gives for it.
 */
public class StickerMessageView extends MessageView<IMMessage, StickerMessageView.StickerContent> {

    public StickerMessageView(Context context) {
        super(context);
    }

    @Override
    protected StickerContent createContentView() {
        return new StickerContent(getContext());
    }

    /** The sticker's image; an unknown sticker shows the placeholder. */
    public static class StickerContent extends ImageView implements BindableContent<IMMessage> {
        private Size size;

        public StickerContent(Context context) {
            super(context);
        }

        @Override
        public void bind(IMMessage message) {
            StickerDescription sticker = StickerDescription.fromMessage(message);
            // When the message holds no sticker, the pending load is cleared so it can't replace
            // the placeholder. The null size lets ImageView measure the placeholder normally.
            if (sticker == null) {
                size = null;
                App.getImageLoader().clear(this);
                setImageResource(R.drawable.anisance_bl);
                return;
            }
            size = App.getStore().getStickerSize(sticker.packId, sticker.stickerId);
            ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
            builder.placeholderResId = R.drawable.anisance_bl;
            builder.scaleMode = ImageOptions.ImageScaleMode.FIT_CENTER;
            // The store's width and height bound the loaded image, which is fit inside the view,
            // with the placeholder shown until it arrives.
            App.getImageLoader().load(App.getStore().getStickerUrl(sticker.packId, sticker.stickerId), this,
                    builder.setSize(size.w, size.h).build());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (size == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // resolveSize keeps the sticker's size within the parent's limits. A 160 px wide
                // sticker under an at-most 100 px spec measures 100, and under an exact 200 px
                // spec it measures 200.
                setMeasuredDimension(resolveSize(size.w, widthMeasureSpec), resolveSize(size.h, heightMeasureSpec));
            }
        }

        @Override
        public void recycle() {
            // Stops a load still in flight before the view is reused.
            App.getImageLoader().clear(this);
        }
    }
}
