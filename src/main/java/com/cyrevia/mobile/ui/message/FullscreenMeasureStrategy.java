/*
 * measure compares aspect ratios by cross-multiplying in long, which avoids int overflow and
 * floating point. It then fills whichever dimension binds and scales the other. Ties take the
 * second branch, which returns exactly the space offered.
 */
package com.cyrevia.mobile.ui.message;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sizes an image to the largest size that fits the space offered with its aspect ratio kept.
 */
public class FullscreenMeasureStrategy {

    /** The width and height for the drawable; without one, all the space offered. */
    public int[] measure(Drawable drawable, int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read; the spec modes are ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A drawable without an intrinsic size reports a non-positive value, and then the whole
        // space is returned.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new int[] {width, height};
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A 400x200 image in 1000x1000 gives 400000 > 200000, so it is wider than the space: width
        // 1000 and height 1000*200/400 = 500. A 200x400 image falls through to height 1000 and
        // width 500.
        if ((long) w * height > (long) width * h) {
            return new int[] {width, (int) ((long) width * h / w)};
        }
        return new int[] {(int) ((long) height * w / h), height};
    }
}
