/*
 * Draws a horizontal bar split into count equal segments, with one active index, as round-capped
 * lines one stroke width below the top of its bounds. onBoundsChange rebuilds the dash effects
 * from the current segment width. draw then paints the span up to the end of the active segment,
 * then the span after it, each as a wide dash with a thinner dash on top. Last it draws a solid
 * line over the active segment's unfinished part. index, count, progress and progressBounds are
 * package fields that StrokeProgressView reads and writes.
 */
package com.cyrevia.mobile.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.pelraro.util.AndroidUtils;

public final class SegmentedProgressDrawable extends Drawable {
    /**
     * Holds the unfinished part of the active segment, written by StrokeProgressView for
     * invalidation. draw does not read it.
     */
    final Rect progressBounds;
    int count;
    int index;
    private final float strokeWidth = AndroidUtils.dpToPx(3);
    private final float halfStrokeSpacing = AndroidUtils.dpToPx(2);
    /**
     * The wide background stroke is the stroke width plus the spacing, for example 6 + 4 = 10 px
     * when dpToPx gives 6 and 4.
     */
    private final float dashStrokeWidth = strokeWidth + halfStrokeSpacing;
    private final Paint paint;
    private final Path path;

    private DashPathEffect dashEffectFilled;
    private DashPathEffect dashEffectEmpty;

    /**
     * Space before the first segment, between segments and after the last one. For example round(4
     * + 6) = 10 px.
     */
    final int segmentGap;
    float progress;
    private int progressColor;

    public SegmentedProgressDrawable(Resources resources, int index, int count) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        progressBounds = new Rect();
        segmentGap = Math.round(halfStrokeSpacing + strokeWidth);
        this.count = count;
        this.index = index;
        // The check runs after the fields are assigned, so an index equal to or above count is
        // rejected.
        if (index >= count) {
            throw new IndexOutOfBoundsException("index = " + index + ", count " + count);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        progressColor = resources.getColor(2131558625);
    }

    final int getSegmentWidth() {
        // One gap sits on each outer edge and between neighbours, so count + 1 gaps are removed.
        // For example, width 400, count 3 and gap 10 give (400 - 40) / 3 = 120. The result is kept
        // at least 1, so narrow or empty bounds still give positive dash intervals.
        int width = (getBounds().width() - segmentGap * (count + 1)) / count;
        return width > 1 ? width : 1;
    }

    @Override
    public final void draw(Canvas canvas) {
        // segments up to the current one //
        paint.setColor(progressColor);
        // Before the first bounds change the dash effects are null, so this pass and the others
        // stroke solid lines.
        paint.setStrokeWidth(dashStrokeWidth);
        paint.setPathEffect(dashEffectEmpty);
        // The last segment runs to the canvas width minus one gap and absorbs the remainder of the
        // integer division. Otherwise the end is the active segment's right edge. For example,
        // index 1 with width 120 and gap 10 ends at 2 * 120 + 10 * 2 = 260.
        int right = index == count - 1 ? canvas.getWidth() - segmentGap : (index + 1) * getSegmentWidth() + segmentGap * (index + 1);
        path.rewind();
        path.moveTo(segmentGap, strokeWidth);
        path.lineTo(right, strokeWidth);
        canvas.drawPath(path, paint);

        // dashes over those segments //
        paint.setColor(0x33FFFFFF);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(dashEffectFilled);
        path.rewind();
        path.moveTo(segmentGap, strokeWidth);
        path.lineTo(right, strokeWidth);
        canvas.drawPath(path, paint);

        // remaining segments after the current one //
        if (index != count - 1) {
            paint.setColor(0x1A000000);
            paint.setStrokeWidth(dashStrokeWidth);
            paint.setPathEffect(dashEffectEmpty);
            // One gap to the right of the active segment's end. For example, index 1 gives 2 * 120
            // + 10 * 3 = 270, which is 260 plus one gap.
            int nextLeft = (index + 1) * getSegmentWidth() + segmentGap * (index + 2);
            int nextRight = canvas.getWidth() - segmentGap;
            path.rewind();
            path.moveTo(nextLeft, strokeWidth);
            path.lineTo(nextRight, strokeWidth);
            canvas.drawPath(path, paint);

            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(strokeWidth);
            paint.setPathEffect(dashEffectFilled);
            path.rewind();
            path.moveTo(nextLeft, strokeWidth);
            path.lineTo(nextRight, strokeWidth);
            canvas.drawPath(path, paint);
        }

        // draw progress //
        paint.setColor(progressColor);
        paint.setStrokeWidth(dashStrokeWidth);
        // No path effect here, so the progress stroke is a solid line rather than dashes.
        paint.setPathEffect(null);
        path.rewind();
        int left = index * getSegmentWidth() + segmentGap * (index + 1);
        // The line starts progress times one segment width into the active segment. For example,
        // index 1 starts at 140, and progress 0.25 moves the start to 170, so 170..260 is painted.
        left += (int) (progress * getSegmentWidth());
        int progressRight = index == count - 1 ? canvas.getWidth() - segmentGap : (index + 1) * getSegmentWidth() + segmentGap * (index + 1);
        path.moveTo(left, strokeWidth);
        path.lineTo(progressRight, strokeWidth);
        canvas.drawPath(path, paint);

        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(strokeWidth);
        path.rewind();
        path.moveTo(left, strokeWidth);
        path.lineTo(progressRight, strokeWidth);
        canvas.drawPath(path, paint);
    }

    @Override
    public final int getIntrinsicHeight() {
        // The cast applies to the sum before doubling. For example, 6 + 4 px gives 10, so the
        // height is 20.
        return (int) (strokeWidth + halfStrokeSpacing) * 2;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        // No pass in draw resets the color filter, so it applies to every stroke.
        paint.setColorFilter(cf);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Both intervals depend on the bounds width through getSegmentWidth, so they are rebuilt
        // on each bounds change. The filled effect leaves segmentGap between dashes, and the empty
        // effect leaves dashStrokeWidth.
        dashEffectFilled = new DashPathEffect(new float[]{getSegmentWidth(), segmentGap}, 0);
        dashEffectEmpty = new DashPathEffect(new float[]{getSegmentWidth(), dashStrokeWidth}, 0);
    }
}
