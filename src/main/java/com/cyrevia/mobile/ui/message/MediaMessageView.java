/*
 * Defines the media row. MessageView supplies the row, and createContentView plugs in
 * MediaContent. MediaContent rounds only the corners the message's grouping allows, clears its
 * bitmap on bind and fills it when the thumbnail arrives. Its measure caps both sides at 200 dp.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Color;

import com.cyrevia.mobile.ui.thumbnail.MediaThumbnail;
import com.cyrevia.mobile.ui.thumbnail.MessageThumbnailLoader;
import com.cyrevia.mobile.ui.thumbnail.ThumbnailSize;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.util.AndroidUtils;

/**
 * A row showing the thumbnail of an image or a video in a rounded frame.
 */
public class MediaMessageView extends MessageView<IMMessage, MediaMessageView.MediaContent> {

    public MediaMessageView(Context context) {
        super(context);
    }

    @Override
    protected MediaContent createContentView() {
        return new MediaContent(getContext());
    }

    /** Fits the thumbnail into a box of at most 200 dp; grey until it has loaded. */
    public static class MediaContent extends RoundedBitmapView implements BindableContent<IMMessage> {
        /**
         * Converted once per view; it caps both width and height in onMeasure.
         */
        private final int maxSide = AndroidUtils.dpToPx(200);
        private IMMessage message;

        public MediaContent(Context context) {
            super(context);
            setDefaultColor(Color.LTGRAY);
        }

        @Override
        public void bind(final IMMessage message) {
            this.message = message;
            BubbleCorners corners = MessageView.getCornerType(message);
            int radius = AndroidUtils.dpToPx(12);
            // Corners that join a neighbouring message stay square. The first two radii follow
            // corners.top and the last two corners.bottom, each either 12 dp or 0.
            setRadii(corners.top ? radius : 0, corners.top ? radius : 0, corners.bottom ? radius : 0, corners.bottom ? radius : 0);
            // Clearing first keeps a reused row from showing the previous message's picture; the
            // light grey default shows until the thumbnail loads.
            setBitmap(null);
            MessageThumbnailLoader.getInstance(getContext()).loadThumbnail(message, new MediaThumbnail.Callback<MediaThumbnail.BitmapThumbnail>() {
                @Override
                public ThumbnailSize getSize() {
                    return ThumbnailSize.MAX_THUMBNAIL;
                }

                @Override
                public void onLoaded(MediaThumbnail.Thumbnail thumbnail, ThumbnailSize size) {
                    // A row reused for another message before this thumbnail arrives ignores it.
                    if (MediaContent.this.message == message) {
                        setBitmap(((MediaThumbnail.BitmapThumbnail) thumbnail).bitmap);
                    }
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With an exact or at-most width of 150 dp the limit is 150 dp; with 300 dp it is 200
            // dp; with no width limit it is 200 dp. Height is always at most 200 dp.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxSide
                    : Math.min(maxSide, MeasureSpec.getSize(widthMeasureSpec));
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxSide, MeasureSpec.AT_MOST));
        }

        @Override
        public void recycle() {
            // Dropping the message makes any pending thumbnail callback fail the identity check.
            message = null;
        }
    }
}
