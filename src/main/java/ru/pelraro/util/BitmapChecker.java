/*
 * Reads just the bottom-right pixel into a one-element array, which is enough to make a recycled
 * bitmap throw here at little cost.
 */
package ru.pelraro.util;

import android.graphics.Bitmap;

/**
 * Touches a bitmap's pixels so that a recycled or broken bitmap fails here rather than on drawing.
 */
final class BitmapChecker {
    private BitmapChecker() {
    }

    static void check(Bitmap bitmap) {
        int[] pixel = new int[1];
        bitmap.getPixels(pixel, 0, 1, bitmap.getWidth() - 1, bitmap.getHeight() - 1, 1, 1);
    }
}
