/*
 * Keeps a list of drawable stickers and paints them in insertion order, so later stickers sit on
 * top. Each new sticker is centred at its intrinsic size. onTouchEvent turns raw screen
 * coordinates into view-local ones, picks the sticker under the finger on down, and then shifts
 * that sticker's bounds by each move's delta. undo pops the newest sticker, and a gesture is
 * consumed only while a sticker is being dragged.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor's sticker layer: stickers put in the middle and moved by dragging. Touches come
 * in window coordinates.
 */
public class StickerView extends View {
    private final List<Drawable> stickers = new ArrayList<>();
    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated per touch event.
     */
    private final int[] location = new int[2];
    private Drawable dragged;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
    }

    public boolean hasChanges() {
        return !stickers.isEmpty();
    }

    void addSticker(Drawable sticker) {
        int w = sticker.getIntrinsicWidth();
        int h = sticker.getIntrinsicHeight();
        // Integer centring: a 100x60 sticker in a 1000x800 view gets bounds (450, 370, 550, 430).
        // Before layout both view sizes are 0, which would give (-50, -30, 50, 30).
        sticker.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        stickers.add(sticker);
        invalidate();
    }

    /** Removes the last sticker; false when there is none. */
    boolean undo() {
        if (stickers.isEmpty()) {
            return false;
        }
        stickers.remove(stickers.size() - 1);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen; subtracting the view's screen position makes
        // them comparable with the stickers' bounds.
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = null;
            // There is no break, so the last match wins, and that is the topmost sticker in
            // onDraw's painting order.
            for (Drawable sticker : stickers) {
                if (sticker.getBounds().contains((int) x, (int) y)) {
                    dragged = sticker;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged != null) {
            Rect bounds = dragged.getBounds();
            // The delta is measured from the previous event, because lastX and lastY are updated
            // on every event, including DOWN. Each move's delta is rounded on its own.
            bounds.offset(Math.round(x - lastX), Math.round(y - lastY));
            dragged.setBounds(bounds);
            invalidate();
        }
        lastX = x;
        lastY = y;
        // Taken before the reset below, so the UP or CANCEL that ends a drag still reports the
        // event as consumed.
        boolean dragging = dragged != null;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragged = null;
        }
        // False on a DOWN that hits nothing, so under Android's touch rules the rest of that
        // gesture goes to the views beneath.
        return dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Drawable sticker : stickers) {
            sticker.draw(canvas);
        }
    }
}
