/*
 * Each constant stores two flags. top is true for TOP and BOTH, bottom is true for BOTTOM and
 * BOTH, and NONE sets neither. The fields are package-private.
 */
package com.cyrevia.mobile.ui.message;

/**
 * Which corners of a message bubble are rounded: the first of a group rounds the top, the last
 * the bottom, one in the middle none.
 */
public enum BubbleCorners {
    TOP(true, false), NONE(false, false), BOTTOM(false, true), BOTH(true, true);

    final boolean top;
    final boolean bottom;

    BubbleCorners(boolean top, boolean bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
