/*
 * Builds the swipeable pages of a message pager, one page per entry in the supplied message list.
 * instantiateItem picks a layout by message kind: system messages and plain or other content get a
 * text page, shared or camera images and videos get a media page, and stickers get an image page.
 * It stores a holder in the view's tag, fills it, and attaches the same click listener to every
 * page. Each page view doubles as its own key, so destroyItem simply removes it from the
 * container.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.ui.message.BubbleCorners;
import com.cyrevia.mobile.ui.message.MessageDrawables;
import com.cyrevia.mobile.ui.thumbnail.MediaThumbnail;
import com.cyrevia.mobile.ui.thumbnail.MessageThumbnailLoader;
import com.cyrevia.mobile.ui.thumbnail.ThumbnailSize;

import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.modernui.chat.sticker.StickerViewHolder;
import ru.pelraro.instantmessanger.notifications.NotificationBarManager;
import ru.pelraro.util.AndroidUtils;

public final class MessagePagerAdapter extends PagerAdapter {
    private Context context;
    private OnClickListener clickListener;
    /**
     * The list is kept by reference, so getCount and instantiateItem always read its current
     * contents; callers change it and then notify the adapter.
     */
    private List<IMMessage> messages;

    public MessagePagerAdapter(Context context, List<IMMessage> messages, OnClickListener clickListener) {
        this.context = context;
        this.messages = messages;
        this.clickListener = clickListener;
    }

    @Override
    public final int getCount() {
        return this.messages.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    // Pages are always recreated on data change
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The position comes from the pager and must be inside the list bounds, otherwise List.get
        // throws.
        final IMMessage imMessage = this.messages.get(position);
        View view;
        MessageViewHolder pageHolder;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // The system-message check comes before the content type, so a system message always gets
        // the text layout whatever its type is.
        if (NotificationBarManager.isSystemMessage(imMessage)) {
            view = inflater.inflate(R.layout.message_pager_text, container, false);
            pageHolder = new MessageViewHolder<>((TextView) view.findViewById(R.id.pager_text));
        } else {
            MessageType contentType = imMessage.getContentType();
            // These four types share one media layout; any change to this list must also be made
            // to the identical check in the binding step below.
            if (contentType == MessageType.SHARED_VIDEO || contentType == MessageType.SHARED_IMAGE || contentType == MessageType.CAMERA_PHOTO || contentType == MessageType.CAMERA_VIDEO) {
                view = inflater.inflate(R.layout.message_pager_media, container, false);
                pageHolder = new MediaViewHolder(view);
            } else if (contentType == MessageType.STICKER) {
                view = inflater.inflate(R.layout.message_pager_sticker, container, false);
                pageHolder = new MessageViewHolder<>(new StickerViewHolder((ImageView) view.findViewById(R.id.sticker_image)));
            } else {
                view = inflater.inflate(R.layout.message_pager_text, container, false);
                pageHolder = new MessageViewHolder<>((TextView) view.findViewById(R.id.pager_text));
            }
        }
        // The holder travels in the view's tag, and the read-back cast relies on the tag being the
        // holder that was just set.
        view.setTag(pageHolder);
        MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();
        viewHolder.message = imMessage;
        if (NotificationBarManager.isSystemMessage(imMessage)) {
            TextView v = (TextView) viewHolder.view;
            // The group text is formatted and put into the localized system-message title string.
            v.setText(App.getInstance().getString(R.string.system_message_title, new Object[]{NotificationBarManager.formatGroupText(imMessage.getGroup().text)}));
            // A scrolling movement method lets long text scroll inside the page's TextView.
            v.setMovementMethod(new ScrollingMovementMethod());
            v.setOnClickListener(this.clickListener);
        } else {
            MessageType contentType = imMessage.getContentType();
            if (contentType == MessageType.SHARED_VIDEO || contentType == MessageType.SHARED_IMAGE || contentType == MessageType.CAMERA_PHOTO || contentType == MessageType.CAMERA_VIDEO) {
                MediaViewHolder mediaHolder = (MediaViewHolder) viewHolder;
                // The loader reports back through the holder's callback: onStart shows a grey
                // placeholder bubble and onLoaded swaps in the bitmap.
                MessageThumbnailLoader.getInstance(App.getInstance()).loadThumbnail(imMessage, mediaHolder.thumbnailCallback);
                mediaHolder.view.setOnClickListener(this.clickListener);

            } else if (contentType == MessageType.STICKER) {
                // For stickers, the generic holder wraps a StickerViewHolder rather than a view,
                // so its fields are used directly.
                StickerViewHolder stickerHolder = (StickerViewHolder) viewHolder.view;
                stickerHolder.imageView.setOnClickListener(this.clickListener);
                // The description, URL and size are recomputed only when the holder shows a
                // different message or has no description yet.
                if (!imMessage.equals(stickerHolder.stickerMessage) || stickerHolder.stickerDescription == null) {
                    stickerHolder.stickerMessage = imMessage;
                    stickerHolder.stickerDescription = StickerDescription.fromMessage(imMessage);
                    if (stickerHolder.stickerDescription != null) {
                        stickerHolder.url = App.getStore().getStickerUrl(stickerHolder.stickerDescription.packId, stickerHolder.stickerDescription.stickerId);
                        stickerHolder.size = App.getStore().getStickerSize(stickerHolder.stickerDescription.packId, stickerHolder.stickerDescription.stickerId);
                    }
                }
                // If there is no description, or the store has no size for it, the placeholder is
                // shown and any pending load on the image view is cleared.
                if (stickerHolder.stickerDescription == null || stickerHolder.size == null) {
                    stickerHolder.imageView.setImageResource(R.drawable.anisance_bl);
                    App.getImageLoader().clear(stickerHolder.imageView);
                } else {
                    ImageLoader imageLoader = App.getImageLoader();
                    ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
                    builder.placeholderResId = R.drawable.anisance_bl;
                    builder.type = ImageOptions.ImageOptionsType.IMAGE;
                    builder.scaleMode = ImageOptions.ImageScaleMode.FIT_CENTER;
                    // setSize returns the builder used from here on, so the callback and cache
                    // policy are set on that returned builder.
                    ImageOptions.ImageOptionsBuilder sizedBuilder = builder.setSize(stickerHolder.size.w, stickerHolder.size.h);
                    sizedBuilder.callback = new StickerViewHolder.LoadCallback(stickerHolder);
                    sizedBuilder.cachePolicy = stickerHolder.settings.getCachePolicy();
                    imageLoader.load(stickerHolder.url, stickerHolder.imageView, sizedBuilder.build());
                }

            } else {
                TextView v = (TextView) viewHolder.view;
                // Only TEXT messages show raw content and can scroll; every other type in this
                // branch shows its description string.
                if (imMessage.getContentType() == MessageType.TEXT) {
                    v.setText(imMessage.getContent());
                    v.setMovementMethod(new ScrollingMovementMethod());
                } else {
                    v.setText(imMessage.getDescriptionOrText(this.context));
                }
                v.setOnClickListener(this.clickListener);
            }
        }
        // PagerAdapter requires instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view returned by instantiateItem, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }

    /**
     * V is a TextView for text pages, a StickerViewHolder for stickers, or the displayable
     * ViewGroup for media pages.
     */
    private static class MessageViewHolder<V> {
        IMMessage message;
        final V view;

        MessageViewHolder(V view) {
            this.view = view;
        }
    }

    private static final class MediaViewHolder extends MessageViewHolder<ViewGroup> {
        final ImageView imageView;
        /**
         * One callback instance exists per holder, so thumbnail results always land on this page's
         * image view.
         */
        final MediaThumbnail.Callback<MediaThumbnail.BitmapThumbnail> thumbnailCallback = new MediaThumbnail.Callback<MediaThumbnail.BitmapThumbnail>() {
            @Override
            public final boolean isCacheable() {
                return true;
            }

            @Override
            public final ThumbnailSize getSize() {
                // Pager pages request the largest thumbnail size.
                return ThumbnailSize.MAX_THUMBNAIL;
            }

            @Override
            public final void onStart() {
                ShapeDrawable inlineDrawable = MessageDrawables.createBubble(App.getInstance().getResources().getColor(R.color.inline_grey), AndroidUtils.getDimensionPixelSize(R.dimen.preview_placeholder_width), BubbleCorners.BOTH);
                // The previous bitmap is cleared so that only the placeholder bubble shows while
                // loading.
                MediaViewHolder.this.imageView.setImageBitmap(null);
                MediaViewHolder.this.imageView.setBackgroundDrawable(inlineDrawable);
            }

            @Override
            public final void onLoaded(MediaThumbnail.Thumbnail thumbnail, ThumbnailSize requestedSize) {
                MediaThumbnail.BitmapThumbnail bitmapThumbnail = (MediaThumbnail.BitmapThumbnail) thumbnail;
                MediaViewHolder.this.imageView.setImageBitmap(bitmapThumbnail.bitmap);
                // The placeholder background is removed once the real thumbnail is shown.
                MediaViewHolder.this.imageView.setBackgroundDrawable(null);
            }

            @Override
            public final void onFinish() {
            }
        };

        @SuppressLint("WrongViewCast")
        MediaViewHolder(View view) {
            super((ViewGroup) view.findViewById(R.id.pager_displayable));
            View displayable = view.findViewById(R.id.pager_displayable);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) displayable.getLayoutParams();
            // The cast assumes the displayable's parent is a FrameLayout; gravity is changed so
            // the media sits centred in the page.
            layoutParams.gravity = Gravity.CENTER;
            displayable.setLayoutParams(layoutParams);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            // The play icon and progress indicator are hidden for every media page, including
            // videos.
            AndroidUtils.setVisibleOrGone(view.findViewById(R.id.play_icon), false);
            AndroidUtils.setVisibleOrGone(view.findViewById(R.id.pager_progress), false);
        }
    }
}
