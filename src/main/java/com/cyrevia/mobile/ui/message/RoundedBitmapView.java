/*
 * Fills the view with the bitmap inside a rectangle whose four corners have separate radii.
 * setRadii or updateRadii marks the path dirty when a radius changes, and onDraw, while the path
 * is dirty, rebuilds it from the current view size and hands it to PathBitmapView without a
 * further invalidate.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 *  Bitmap view with rounded corners.
 */
public class RoundedBitmapView extends PathBitmapView {

    /**
     * Static scratch storage shared by every instance; each rebuild overwrites all eight radii and
     * the rectangle before use.
     */
    private static final float[] cornerRadii = new float[8];
    private static final RectF rect = new RectF();
    private final Path clipPath = new Path();
    /**
     * Starts true so the first draw builds the path.
     */
    private boolean pathDirty = true;

    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    public RoundedBitmapView(Context context) {
        super(context);
    }

    public RoundedBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedBitmapView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLeftBottomRadius() {
        return leftBottomRadius;
    }

    public int getLeftTopRadius() {
        return leftTopRadius;
    }

    public int getRightBottomRadius() {
        return rightBottomRadius;
    }

    public int getRightTopRadius() {
        return rightTopRadius;
    }

    public final void setRadii(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        updateRadii(leftTop, rightTop, rightBottom, leftBottom);
        invalidate();
    }

    /**
     * Marks the path dirty only when some radius differs, and does not invalidate; setRadii adds
     * that.
     */
    protected final void updateRadii(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        if (leftTopRadius != leftTop ||
                rightTopRadius != rightTop ||
                rightBottomRadius != rightBottom ||
                leftBottomRadius != leftBottom) {
            pathDirty = true;
            leftTopRadius = leftTop;
            rightTopRadius = rightTop;
            rightBottomRadius = rightBottom;
            leftBottomRadius = leftBottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pathDirty) {
            clipPath.rewind();

            rect.set(0, 0, getWidth(), getHeight());

            // Each corner takes equal x and y radii, giving circular corners, in the clockwise
            // order top-left, top-right, bottom-right, bottom-left that addRoundRect expects.
            cornerRadii[1] = cornerRadii[0] = leftTopRadius;
            cornerRadii[3] = cornerRadii[2] = rightTopRadius;
            cornerRadii[5] = cornerRadii[4] = rightBottomRadius;
            cornerRadii[7] = cornerRadii[6] = leftBottomRadius;

            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);

            setPathNoInvalidate(clipPath);
        }
        super.onDraw(canvas);
    }

    /**
     * Same radius on all four corners, e.g. 8 puts 8 in every one of the eight radius slots.
     */
    public void setCornerRadius(int px) {
        setRadii(px, px, px, px);
    }

    /**
     * Public entry to the protected setBitmap.
     */
    public void setImageBitmap(Bitmap bm) {
        setBitmap(bm);
    }
}
