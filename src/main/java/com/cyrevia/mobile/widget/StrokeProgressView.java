/*
 * Shows a SegmentedProgressDrawable as this view's background and updates the active segment's
 * progress. setSegments must run before setContentProgess, since the drawable field is null until
 * then. Each setSegments call replaces the drawable, which drops any earlier progress.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.util.PlatformInfo;

public class StrokeProgressView extends View {
    SegmentedProgressDrawable progressDrawable;

    public StrokeProgressView(Context context) {
        super(context);
    }

    public StrokeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setSegments(int activeIndex, int count) {
        // The drawable constructor throws IndexOutOfBoundsException when activeIndex is not below
        // count.
        progressDrawable = new SegmentedProgressDrawable(getResources(), activeIndex, count);

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (PlatformInfo.hasJellyBean()) {
            setBackground(progressDrawable);
        } else {
            setBackgroundDrawable(progressDrawable);
        }
    }

    public void setContentProgess(float progress) {
        progressDrawable.progress = progress;
        Rect bounds = progressDrawable.getBounds();
        // Mirrors the geometry of the drawable's progress line. For example, index 1, segment
        // width 120, gap 10 and progress 0.5 give start 140, progress width 60 and end 260, so the
        // stored rect spans 200..260 over the full height.
        int startOffset = progressDrawable.index * progressDrawable.getSegmentWidth()
                + progressDrawable.segmentGap * (progressDrawable.index + 1);
        int progressWidth = (int) (progressDrawable.progress * progressDrawable.getSegmentWidth());
        int endOffset = progressDrawable.index == progressDrawable.count - 1
                ? bounds.width() - progressDrawable.segmentGap
                : startOffset + progressDrawable.getSegmentWidth();
        progressDrawable.progressBounds.set(progressWidth + startOffset, bounds.top, endOffset, bounds.bottom);
        // Requests a redraw of just that rect on the next animation frame.
        ViewCompat.postInvalidateOnAnimation(this, progressDrawable.progressBounds.left, progressDrawable.progressBounds.top,
                progressDrawable.progressBounds.right, progressDrawable.progressBounds.bottom);
    }
}
