package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView in MATRIX mode. The shown matrix is baseMatrix, which fits the whole image into the
 * view, concatenated with suppMatrix, which holds the user's zoom and pan. zoomAtPoint keeps the
 * suppMatrix scale within MINIMUM_SCALE..MAXIMUM_SCALE.
 */
public class ZoomableImageView extends ImageView {

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            ZoomableImageView.this.zoomAtPoint(scaleFactor, focusX, focusY);
            return true;
        }
    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what keeps the detector receiving the rest of the
            // gesture, so taps and double taps can be recognised.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Any OnDoubleTapListener disables the built-in double-tap zoom.
            if (doubleTapListener == null && zoomInOnDoubleTap) {
                // mapRadius(1) yields the current uniform user scale. 0.49751243 is 1/2.01, so a
                // second double tap undoes the first: from 1 the scale goes to 2.01; from 2.01 the
                // target 4.04 is not below 4, so the scale returns to 1.0.
                float radius = suppMatrix.mapRadius(1.0f);
                float targetScale = radius * 2.01f;
                float multiplier = 2.01f;
                if (!(targetScale < MAXIMUM_SCALE)) {
                    multiplier = 0.49751243f;
                }
                zoomAtPoint(multiplier, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Clicks arrive only through a confirmed single tap, so a double tap never also fires
            // the click listener.
            if (clickListener != null) {
                ZoomableImageView.this.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                clickListener.onClick(ZoomableImageView.this);
            }
            return true;
        }
    };

    private static final float MINIMUM_SCALE = 1f;
    private static final float MAXIMUM_SCALE = 4f;

    // The base matrix and its inverse are set in onLayout().
    private final Matrix baseMatrix = new Matrix();
    private final Matrix inverseBaseMatrix = new Matrix();
    public final Matrix suppMatrix = new Matrix();

    private final Matrix displayMatrix = new Matrix();
    private final RectF viewRect;
    private final RectF imageRect;

    // Temp variables to avoid allocations.
    private final Matrix scaleTempMatrix;
    private final Matrix tempMatrix1;
    private final Matrix tempMatrix2;
    private final Matrix translateMatrix;
    private final Matrix translateTempMatrix;
    private final Rect viewRectInt;
    private final Rect imageRectInt;
    private final RectF transformedRect;
    private final PointF lastDelta;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetectorCompat gestureDetector;
    private int activePointerId;
    private View.OnClickListener clickListener;
    private float lastTouchX;
    private float lastTouchY;
    private OnDoubleTapListener doubleTapListener;
    private boolean zoomInOnDoubleTap;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet set) {
        super(context, set);
        viewRect = new RectF();
        imageRect = new RectF();
        scaleTempMatrix = new Matrix();
        tempMatrix1 = new Matrix();
        tempMatrix2 = new Matrix();
        translateMatrix = new Matrix();
        translateTempMatrix = new Matrix();
        viewRectInt = new Rect();
        imageRectInt = new Rect();
        transformedRect = new RectF();
        lastDelta = new PointF();

        activePointerId = MotionEvent.INVALID_POINTER_ID;
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * This matrix consolidates the base transformation (which fits the entire image into view) and
     * user transformation (panning/zooming image), and sets the image view to this transformation.
     */
    private void updateImageMatrix() {
        displayMatrix.setConcat(baseMatrix, suppMatrix);
        setImageMatrix(displayMatrix);
    }

    /**
     * Expresses a transformation in the space of the base matrix.
     *
     * @param src    is used as input for the multiplication
     * @param result is used to accumulate the result.
     */
    private void concatMatrices(Matrix src, Matrix result) {
        // The result is inverse(base)·src·base. Posting it onto suppMatrix turns the display
        // matrix base·supp into src·base·supp, so src acts in view coordinates. This relies on
        // inverseBaseMatrix matching baseMatrix.
        result.set(src);
        result.postConcat(inverseBaseMatrix);
        result.preConcat(baseMatrix);
    }

    /**
     * Given a transformation matrix, this applies the data and results in the image view shifting
     * in response to the user interaction. In other words, this sets the positional state of the
     * image view, including user-configured attributes such as zoom and panning.
     *
     * @param transformation The matrix describing the transformation to the image view.
     * @param deltaRequested A return param - receives the negated correction that was applied
     *                       to keep the image within bounds.
     */
    private void applyMatrixWithBounds(Matrix transformation, PointF deltaRequested) {
        float editedDeltaX = 0;
        float editedDeltaY = 0;

        // Get the entire transformation that would result from applying this transformation.
        Matrix effectiveMatrix = tempMatrix1;
        concatMatrices(transformation, effectiveMatrix);
        // suppMatrix is changed before the bounds check. The correction computed below is then
        // applied as a second translation.
        suppMatrix.postConcat(effectiveMatrix);

        // Get the rectangle that results from this transformation, and correct for the vector
        // displacement corrections (so that the image cannot be dragged away from the view).
        RectF effectiveRect = transformedRect;
        effectiveRect.set(imageRect);
        Matrix postImageRect = tempMatrix2;
        postImageRect.setConcat(baseMatrix, suppMatrix);
        postImageRect.mapRect(effectiveRect);

        // Keep the image edges against the view edges, and center it on an axis where it fits.
        if (effectiveRect.left < viewRect.left && effectiveRect.right < viewRect.right) {
            editedDeltaX = viewRect.right - effectiveRect.right;
        }
        if (effectiveRect.right > viewRect.right && effectiveRect.left > viewRect.left) {
            editedDeltaX = viewRect.left - effectiveRect.left;
        }
        if (effectiveRect.top < viewRect.top && effectiveRect.bottom < viewRect.bottom) {
            editedDeltaY = viewRect.bottom - effectiveRect.bottom;
        }
        if (effectiveRect.bottom > viewRect.bottom && effectiveRect.top > viewRect.top) {
            editedDeltaY = viewRect.top - effectiveRect.top;
        }
        // Example: image 100..800 in view 0..1000 gets dx += 500 - 450 = 50.
        if (effectiveRect.left >= viewRect.left && effectiveRect.right <= viewRect.right) {
            editedDeltaX += (viewRect.centerX() - effectiveRect.centerX());
        }
        if (effectiveRect.top >= viewRect.top && effectiveRect.bottom <= viewRect.bottom) {
            editedDeltaY += (viewRect.centerY() - effectiveRect.centerY());
        }

        // If we need to provide the corrected translation, do that now.
        if (deltaRequested != null) {
            // A nonzero x here tells dispatchTouchEvent that a horizontal drag was stopped at an
            // edge.
            deltaRequested.x = -1.0f * editedDeltaX;
            deltaRequested.y = -1.0f * editedDeltaY;
        }


        // Once the deltas have been calculated, we have to undo the complex transform
        // that was created by applying the base.
        Matrix correctedUserTransform = translateMatrix;
        correctedUserTransform.setTranslate(editedDeltaX, editedDeltaY);

        // Apply the new translation in a space where all the previous "user transform"
        // work has already been applied. This makes the translations match the delta, so
        // it provides a proper correction.
        Matrix tempFinal = translateTempMatrix;
        concatMatrices(correctedUserTransform, tempFinal);
        suppMatrix.postConcat(tempFinal);

        updateImageMatrix();
    }

    public final void zoomAtPoint(float multiplier, float focusX, float focusY) {
        // Clamp the zoom multiplier
        float currentScale = suppMatrix.mapRadius(1.0f);
        float targetScale = currentScale * multiplier;
        // Example: at scale 3 a multiplier of 2 would give 6, so it becomes 4/3 and the result is
        // exactly 4. Scaling is about the focus point in view coordinates.
        if (targetScale > MAXIMUM_SCALE) {
            multiplier = MAXIMUM_SCALE / currentScale;
        }
        if (targetScale < MINIMUM_SCALE) {
            multiplier = MINIMUM_SCALE / currentScale;
        }

        Matrix correctedScaleMatrix = scaleTempMatrix;
        correctedScaleMatrix.setScale(multiplier, multiplier, focusX, focusY);
        applyMatrixWithBounds(correctedScaleMatrix, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = true;

        // Both detectors see every event, including ones this method later reports as unhandled.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);

                // Claims the gesture at touch-down so the parent does not take the pan away.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!scaleDetector.isInProgress()) {
                    float radius = suppMatrix.mapRadius(1.0f);
                    // Below a scale of about 1.1 no panning happens, and the touch goes back to
                    // the parent.
                    if ((radius - MINIMUM_SCALE) < .1) {
                        handled = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;

                        PointF deltaActual = lastDelta;
                        deltaActual.set(0, 0);
                        Matrix requestedTransformation = scaleTempMatrix;
                        requestedTransformation.setTranslate(dx, dy);
                        applyMatrixWithBounds(requestedTransformation, deltaActual);
                        lastTouchX = x;
                        lastTouchY = y;

                        // Only horizontal clamping hands the touch back to the parent; a vertical
                        // clamp keeps it here.
                        if (Math.abs(deltaActual.x) >= 0.001f) {
                            handled = false;
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getDrawable() != null) {
            // Establish an integer rect representing the display
            Rect viewRectInt = ZoomableImageView.this.viewRectInt;
            // The view rect is in local coordinates, so it starts at 0,0.
            viewRectInt.set(0, 0, right - left, bottom - top);

            // Establish an integer rect representing the image
            Rect imageRectInt = ZoomableImageView.this.imageRectInt;
            imageRectInt.set(getDrawable().getBounds());

            Matrix matrix = baseMatrix;
            int width = viewRectInt.width();
            int height = viewRectInt.height();
            // The larger of the image/view ratios fits the whole image. Example: a 2000x1000 image
            // in a 1000x1000 view gives factor 2, so it shows at 1000x500.
            float scaleFactor = Math.max(imageRectInt.width() / (float) width,
                    imageRectInt.height() / (float) height);

            // Fits x and y to whichever is larger, leaving the other smaller than the display
            float viewCenterX = viewRectInt.exactCenterX();
            float viewCenterY = viewRectInt.exactCenterY();
            // The image is centred first. Scaling about the view centre then keeps it centred.
            matrix.setTranslate(viewCenterX - imageRectInt.exactCenterX(), viewCenterY - imageRectInt.exactCenterY());
            matrix.postScale(1 / scaleFactor, 1 / scaleFactor, viewCenterX, viewCenterY);
            // The inverse must be refreshed together with baseMatrix because concatMatrices uses
            // both.
            baseMatrix.invert(inverseBaseMatrix);
            viewRect.set(viewRectInt);
            imageRect.set(imageRectInt);
            updateImageMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new drawable starts unzoomed and unpanned. onLayout recomputes the base fit for it
        // when its size changes. The fields are still null while the base constructor runs.
        if (suppMatrix != null) {
            suppMatrix.reset();
        }
        super.setImageDrawable(drawable);
        if (suppMatrix != null) {
            updateImageMatrix();
        }
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setZoomInOnDoubleTap(boolean zoomInOnDoubleTap) {
        this.zoomInOnDoubleTap = zoomInOnDoubleTap;
    }

    public interface OnDoubleTapListener {
    }
}
