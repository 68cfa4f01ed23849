/*
 * Wraps an ImageView whose size comes from a FullscreenMeasureStrategy when one is set. Each load
 * is reported to the inherited listener: progress 0 of 1 when it starts, then either 1 of 1 with
 * the old and new drawables, or a failure. create is the only way to get a holder, and it attaches
 * the view to its frame.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;

/**
 * An image view laid over a frame, sized by its measure strategy, that loads one image at a time.
 */
public final class ImageHolder extends AbstractImageLoader {
    private final HolderView view;

    private ImageHolder(Context context) {
        view = new HolderView(context);
    }

    /** A holder whose view is the frame's bottom child, centered. */
    public static ImageHolder create(FrameLayout parent) {
        ImageHolder holder = new ImageHolder(parent.getContext());
        // Index 0 puts the view beneath the frame's other children, so views already in the frame
        // draw above it.
        parent.addView(holder.view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return holder;
    }

    public View getView() {
        return view;
    }

    public void setMeasureStrategy(FullscreenMeasureStrategy strategy) {
        view.strategy = strategy;
        // A new strategy only takes effect at the next measure, hence the layout request.
        view.requestLayout();
    }

    public void load(final String url) {
        // Captured before the load replaces it, so onImageChanged can give listeners both the
        // previous and the new drawable.
        final Drawable old = view.getDrawable();
        // listener is checked at every use; when it is null, load still runs but reports nothing.
        if (listener != null) {
            listener.onImageProgress(1, 0, view);
        }
        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.listener = new ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap, boolean fromCache) {
                if (listener != null) {
                    listener.onImageProgress(1, 1, view);
                    listener.onImageChanged(url, old, new BitmapDrawable(view.getResources(), bitmap), view);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    // Failure passes null where success passes the new drawable.
                    listener.onImageLoadFailed(url, null, view);
                }
            }
        };
        App.getImageLoader().load(url, view, builder.build());
    }

    private static final class HolderView extends ImageView {
        FullscreenMeasureStrategy strategy;

        HolderView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Without a strategy the usual ImageView measuring applies. With one, the strategy
            // returns the width and height for the current drawable as a two-element array.
            if (strategy == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int[] size = strategy.measure(getDrawable(), widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(size[0], size[1]);
            }
        }
    }
}
