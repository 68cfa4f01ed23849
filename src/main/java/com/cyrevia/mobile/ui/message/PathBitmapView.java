/*
 * Draws a subclass-supplied path filled either with a solid default color or with a bitmap shader
 * scaled to cover the view and centred. setBitmap swaps the shader and sets matrixDirty, onLayout
 * sets it again on a size change, and onDraw then recomputes the shader matrix. When both
 * dimensions are measured AT_MOST the view sizes itself to the bitmap's aspect ratio within those
 * limits, so a new bitmap also requests layout. A path must be set before the first draw.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills a path with the bitmap, scaled to cover the view, or with the default color when there is no bitmap.
 */
public class PathBitmapView extends View {

    private final Paint paint = new Paint();
    private Path path;
    private Bitmap bitmap;
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Set when the shader matrix must be recomputed from the bitmap and view sizes.
     */
    private boolean matrixDirty;

    private int color;
    /**
     * Opacity from 0 to 255 applied to the bitmap fill.
     */
    private int imageAlpha = 255;

    /**
     * True when the last measure had AT_MOST in both dimensions, i.e. when the measured size
     * depends on the bitmap.
     */
    private boolean exactSizeMode = false;

    public PathBitmapView(Context context) {
        super(context);
        paint.setAntiAlias(true);
    }

    public PathBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    public PathBitmapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a shader the path is filled with the default color. With one, the paint is white
        // at imageAlpha opacity, e.g. 128 gives 0x80FFFFFF, so only its alpha affects the bitmap.
        if (paint.getShader() == null) {
            paint.setColor(color);
        } else {
            paint.setColor((imageAlpha << 24) | 0xffffff);
            if (matrixDirty) {
                int dw = bitmap.getWidth();
                int dh = bitmap.getHeight();
                int vw = getWidth();
                int vh = getHeight();
                // center crop
                if (dw != vw || dh != vh) {
                    float scale;
                    float dx = 0, dy = 0;
                    // Cross-multiplying compares aspect ratios without division: a relatively
                    // wider bitmap is scaled to the view height and centred horizontally,
                    // otherwise to the width and centred vertically. Example: 200×100 bitmap in a
                    // 100×100 view gives scale 1 and dx of -50, cropping 50 px on each side.
                    if (dw * vh > getWidth() * dh) {
                        scale = (float) vh / (float) dh;
                        dx = (vw - dw * scale) * 0.5f;
                    } else {
                        scale = (float) vw / (float) dw;
                        dy = (vh - dh * scale) * 0.5f;
                    }

                    shaderMatrix.setScale(scale, scale);
                    // Adding 0.5 before truncating rounds non-negative offsets to whole pixels,
                    // e.g. 12.6 becomes 13.
                    shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                    paint.getShader().setLocalMatrix(shaderMatrix);
                    matrixDirty = true;
                }
            }
        }

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are read before and after super.onLayout so the matrix is marked dirty only when
        // the size really changed.
        int oldw = getWidth();
        int oldh = getHeight();
        super.onLayout(changed, left, top, right, bottom);
        if (oldw != getWidth() || oldh != getHeight()) {
            matrixDirty = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // Reset on every measure, so a later parent spec without AT_MOST stops the layout requests
        // in setBitmap.
        exactSizeMode = false;

        if (wMode == MeasureSpec.AT_MOST && hMode == MeasureSpec.AT_MOST) {
            exactSizeMode = true;

            // With no bitmap the default measure is used, but exactSizeMode stays set so the next
            // setBitmap requests a new layout.
            if (bitmap == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            int drawableWidth, drawableHeight;

            // Fits the bitmap inside the limits keeping its aspect ratio, with integer division
            // truncating. Example: limits 300×300 and a 600×400 bitmap give 300×200.
            if (bitmapWidth * maxHeight > maxWidth * bitmapHeight) {
                drawableWidth = maxWidth;
                drawableHeight = (maxWidth * bitmapHeight) / bitmapWidth;
            } else {
                drawableHeight = maxHeight;
                drawableWidth = (maxHeight * bitmapWidth) / bitmapHeight;
            }
            setMeasuredDimension(drawableWidth, drawableHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void setBitmap(Bitmap bitmap) {
        // Setting the same bitmap again does nothing; the shader clamps to edge pixels outside the
        // bitmap.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            if (bitmap == null) {
                paint.setShader(null);
            } else {
                Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                matrixDirty = true;
            }

            invalidate();
            // Only in exact-size mode does the measured size depend on the bitmap, so only then is
            // a layout requested.
            if (exactSizeMode) {
                requestLayout();
            }
        }
    }

    /**
     * Takes effect on the next draw; no invalidate is issued.
     */
    protected void setDefaultColor(int color) {
        this.color = color;
    }

    public void setImageAlpha(int alpha) {
        this.imageAlpha = alpha;
        invalidate();
    }

    protected void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    /**
     * Used by RoundedBitmapView from inside onDraw, where a draw is already under way.
     */
    protected void setPathNoInvalidate(Path path) {
        this.path = path;
    }
}
