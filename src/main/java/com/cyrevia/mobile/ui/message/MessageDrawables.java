/*
 * Builds flat, single-colour rounded rectangles for message bubbles.
 */
package com.cyrevia.mobile.ui.message;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Backgrounds of message bubbles.
 */
public final class MessageDrawables {
    private MessageDrawables() {
    }

    /** A bubble of the color whose rounded corners have the given radius. */
    public static ShapeDrawable createBubble(int color, int radius, BubbleCorners corners) {
        float top = corners.top ? radius : 0;
        float bottom = corners.bottom ? radius : 0;
        // RoundRectShape takes x and y radii for each corner, clockwise from top-left. The first
        // four values round the top corners and the last four the bottom, so radius 12 with only
        // top set gives {12,12,12,12,0,0,0,0}.
        ShapeDrawable bubble = new ShapeDrawable(new RoundRectShape(new float[] {top, top, top, top, bottom, bottom, bottom, bottom}, null, null));
        bubble.getPaint().setColor(color);
        return bubble;
    }
}
