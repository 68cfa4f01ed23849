/*
 * Draws and touches two custom widgets on real bitmaps using Robolectric's native graphics. The
 * progress test lays a StrokeProgressView out at 1000 by 20 and makes the second of three segments
 * active with a quarter of its progress. It then checks both the computed geometry and sampled
 * pixel colours. The zoom test builds synthetic multi-pointer MotionEvents that all share one down
 * time and feeds double taps, a two-finger pinch and one-finger drags to a ZoomableImageView. It
 * reads the scale from suppMatrix and the image's left edge from the image matrix.
 */
package com.cyrevia.mobile.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The segmented progress and the zoomable image on views made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressAndZoomWidgetsTest {
    /**
     * Shared down time for every synthetic event. Each event's time is this plus an offset, so
     * gesture timing comes only from the offsets passed in.
     */
    private final long start = SystemClock.uptimeMillis();

    @Test
    public void strokeProgressDrawsSegmentsAndTheActiveOnesProgress() {
        StrokeProgressView view = new StrokeProgressView(RuntimeEnvironment.getApplication());
        view.setSegments(1, 3);
        view.layout(0, 0, 1000, 20);
        Bitmap bitmap = Bitmap.createBitmap(1000, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        view.setContentProgess(0.25f);

        // Segments of (1000 - 4 gaps of 5) / 3 = 326 px: the active one spans 336..662.
        assertEquals(326, view.progressDrawable.getSegmentWidth());
        // The progress bounds start a quarter of 326 into the active segment (81, with the half
        // pixel dropped) and run to the segment's end at 662.
        assertEquals(new Rect(336 + 81, 0, 662, 20), view.progressDrawable.progressBounds);
        // Clears the first drawing, made before the progress was set, so the pixel checks see only
        // the redraw.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        // The finished segment at x 100 and the filled quarter at x 380 are not strongly red. The
        // rest of the active segment at x 500 and the later segment at x 800 are opaque white.
        assertTrue(Color.red(bitmap.getPixel(100, 3)) < 150);
        assertTrue(Color.red(bitmap.getPixel(380, 3)) < 150);
        assertEquals(Color.WHITE, bitmap.getPixel(500, 3));
        assertEquals(Color.WHITE, bitmap.getPixel(800, 3));
    }

    /**
     * Each pointer gets an id equal to its index, y 200, and pressure and size 1; the length of xs
     * sets the pointer count.
     */
    private MotionEvent touch(int action, long time, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = coords[i].size = 1;
        }
        return MotionEvent.obtain(start, start + time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void doubleTap(View view, long time) {
        // Down, up 50 ms later, down again at 150 ms and up at 200 ms, all close enough together
        // to count as one double tap.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, time, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, time + 50, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, time + 150, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, time + 200, 200));
    }

    private static float left(ZoomableImageView view) {
        float[] corner = {0, 0};
        view.getImageMatrix().mapPoints(corner);
        return corner[0];
    }

    @Test
    public void zoomableImageZoomsOnDoubleTapAndPinchAndPans() {
        ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        view.setZoomInOnDoubleTap(true);
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);

        doubleTap(view, 0);
        // The 400 by 200 image fills the 400-wide view at base scale, so mapRadius reads the
        // double-tap zoom directly. The second double tap, a second later, returns it to 1.
        assertEquals(2.01f, view.suppMatrix.mapRadius(1f), 0.01f);
        doubleTap(view, 1000);
        assertEquals(1f, view.suppMatrix.mapRadius(1f), 0.01f);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2000, 100));
        // Pointer index 1 goes down at x 300 beside the first at 100, a spread of 200 px. The
        // moves then widen it to 300 and 600.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2010, 100, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2020, 50, 350));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2030, -100, 500));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2040, -100, 500));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2050, -100));
        // Though the spread triples, the scale ends at 2. The 800-px-wide image is centred in 400
        // px, which puts its left edge at -200.
        assertEquals(2f, view.suppMatrix.mapRadius(1f), 0.01f);
        assertEquals(-200f, left(view), 0.5f);

        // A one-finger drag of 50 px pans the zoomed image from -200 to -150.
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3000, 200)));
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3010, 250)));
        assertEquals(-150f, left(view), 0.5f);
        // Dragging 500 px further would push the left edge to 350. Instead it stops at 0 and the
        // move returns false, so the view no longer consumes the drag.
        assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3020, 750)));
        assertEquals(0f, left(view), 0.5f);
    }
}
