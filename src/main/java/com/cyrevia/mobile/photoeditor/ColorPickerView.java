/*
 * Draws a vertical strip of six colors in the right eighth of the view and turns a touch on it
 * into one color for the listener. While hidden it still draws but consumes no touches.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The caption color picker: a strip of colors along the right edge; a touch on it passes that
 * color to the listener. It takes no touches while hidden.
 */
public class ColorPickerView extends View {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private final Paint paint = new Paint();
    private boolean hidden = true;
    OnColorPickedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The strip starts one eighth of the width from the right edge; e.g. an 800 px wide view gives
     * a strip from x 700 to 800.
     */
    private int stripLeft() {
        return getWidth() - getWidth() / 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches while hidden, left of the strip, or before layout are not consumed; the
        // zero-height check also guards the division just below.
        if (hidden || event.getX() < stripLeft() || getHeight() == 0) {
            return false;
        }
        // This maps y to one of six equal bands; e.g. with a height of 600, y 250 gives 250 * 6 /
        // 600 = 2, which is red. Clamping keeps touches at or past the edges within 0 to 5.
        int index = (int) (event.getY() * COLORS.length / getHeight());
        listener.onColorPicked(COLORS[Math.max(0, Math.min(COLORS.length - 1, index))]);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            // Bands are stacked top to bottom in COLORS order, matching the index the touch code
            // computes from y.
            canvas.drawRect(stripLeft(), getHeight() * i / COLORS.length, getWidth(), getHeight() * (i + 1) / COLORS.length, paint);
        }
    }

    interface OnColorPickedListener {
        void onColorPicked(int color);
    }
}
