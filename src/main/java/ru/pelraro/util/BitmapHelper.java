/*
 * Blurs an Android Bitmap in place with a radius-2 stack blur. The pixels are read into an int
 * array, and a horizontal pass writes each pixel's weighted red, green and blue averages into
 * three per-channel arrays. A vertical pass over those arrays then writes the result back into the
 * pixel array, keeping each pixel's alpha. The work buffers live in a BitmapHelper that blur takes
 * from a single static slot through obtain and hands back through release in a finally block, so a
 * call that finds the slot empty allocates its own buffers.
 */
package ru.pelraro.util;

import android.graphics.Bitmap;

/**
 * Stack blur with a fixed radius of 2, reusing cached work buffers.
 */
public final class BitmapHelper {

    /**
     * Holds at most one idle helper; obtain sets it to null while a blur is using it, so two
     * concurrent blurs never share buffers.
     */
    private static BitmapHelper cachedInstance;

    static {
        // Pre-allocates buffers for 128 * 128 = 16384 pixels, so bitmaps up to that size reuse
        // them from the first call on.
        cachedInstance = new BitmapHelper(128, 128);
    }

    /**
     * Per-pixel channel results of the horizontal pass, indexed like pixels; the vertical pass
     * reads them as its input instead of the pixel array.
     */
    private final int[] blueSums;
    private final int[] greenSums;
    private final int[] redSums;

    /**
     * Capacity in pixels; obtain and release compare it to decide whether a helper can be reused
     * or kept.
     */
    private final int pixelCount;
    private final int radius;

    private final int[] pixels;
    /**
     * Clamped positions of the pixel entering the window: column indices in the horizontal pass
     * and row offsets (row times width) in the vertical pass. Each pass fills it on its first row
     * or column and reuses it afterwards.
     */
    private final int[] rightIndex;

    /**
     * Circular window of five RGB triples (2 * radius + 1) for the pixels currently under the
     * kernel.
     */
    private final int[][] stack;
    /**
     * Lookup from weighted total to average; 256 * 9 entries cover the largest total, 255 * 9 =
     * 2295.
     */
    private final int[] divTable;

    private BitmapHelper(int width, int height) {
        this.pixelCount = width * height;
        this.radius = 2;
        this.pixels = new int[pixelCount];
        this.redSums = new int[pixelCount];
        this.greenSums = new int[pixelCount];
        this.blueSums = new int[pixelCount];
        this.rightIndex = new int[pixelCount];
        this.divTable = new int[256 * ((2 + 1) * (2 + 1))];
        this.stack = new int[5][3];
    }

    private static void release(BitmapHelper helper) {
        boolean add;
        synchronized (BitmapHelper.class) {
            // The returned helper replaces the cached one only when the slot is empty or the
            // helper is at least as large, so a helper made for a small bitmap never evicts a
            // larger cached one.
            add = cachedInstance == null || cachedInstance.pixelCount <= helper.pixelCount && cachedInstance.radius <= helper.radius;
            if (add) {
                cachedInstance = helper;
            }
        }
    }

    private static BitmapHelper obtain(final int width, final int height) {
        synchronized (BitmapHelper.class) {
            // The cached helper is reused only if it holds at least width * height pixels;
            // otherwise a helper sized exactly for this bitmap is created and the slot is left
            // untouched.
            if (cachedInstance == null || cachedInstance.pixelCount < width * height || cachedInstance.radius < 2) {
                return new BitmapHelper(width, height);
            }
            BitmapHelper helper = cachedInstance;
            // Emptying the slot gives the caller sole use of these buffers until release.
            cachedInstance = null;
            return helper;
        }
    }

    /**
     * Modifies bitmapImage in place through setPixels; obtain guarantees the helper's arrays hold
     * at least width * height entries.
     */
    public static void blur(Bitmap bitmapImage) {
        final BitmapHelper helper = obtain(bitmapImage.getWidth(), bitmapImage.getHeight());
        try {
            final int width = bitmapImage.getWidth();
            final int height = bitmapImage.getHeight();
            final int wm = width - 1;
            final int hm = height - 1;

            int x, y, i;
            int offset;

            final int pixels[] = helper.pixels;
            // Rows are packed with stride width and fill only the first width * height entries,
            // even when a reused buffer is larger.
            bitmapImage.getPixels(pixels, 0, width, 0, 0, width, height);
            final int rsum[] = helper.redSums;
            final int gsum[] = helper.greenSums;
            final int bsum[] = helper.blueSums;

            final int div = (2 * 2) + 1;

            int stackpointer;
            int stackstart;
            int yp;
            int yi;
            int yw;

            // divsum is 3 * 3 = 9, the sum of the kernel weights 1, 2, 3, 2, 1, so dv[t] = t / 9
            // turns a weighted total back into a channel value; a flat red of 90 gives a total of
            // 810 and dv[810] = 90.
            final int divsum = ((div + 1) >> 1) * ((div + 1) >> 1);
            final int vmin[] = helper.rightIndex;
            final int dv[] = helper.divTable;

            for (i = 0; i < dv.length; i++) {
                dv[i] = (i / divsum);
            }

            final int[][] stack = helper.stack;

            yw = yi = 0;

            int rtotal;
            int gtotal;
            int btotal;
            int routsum;
            int goutsum;
            int boutsum;
            int rinsum;
            int ginsum;
            int binsum;
            int sir[];
            int rbs;
            final int r1 = 2 + 1;
            int p;

            for (y = 0; y < height; y++) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rtotal = gtotal = btotal = 0;
                // Primes the window for this row: positions -2 and -1 repeat the first pixel
                // through max(i, 0), and the weights 3 - |i| build the triangular total. outsum
                // gathers the left half including the centre (three entries) and insum the two
                // right entries.
                for (i = -2; i <= 2; i++) {
                    p = pixels[yi + Math.min(wm, Math.max(i, 0))];
                    sir = stack[i + 2];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);
                    rbs = r1 - Math.abs(i);
                    rtotal += sir[0] * rbs;
                    gtotal += sir[1] * rbs;
                    btotal += sir[2] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                // The window's centre sits at stack index 2 after priming.
                stackpointer = 2;
                for (x = 0; x < width; x++) {
                    rsum[yi] = dv[rtotal];
                    gsum[yi] = dv[gtotal];
                    bsum[yi] = dv[btotal];
                    // Sliding one step lowers every left-half weight by one, which subtracting
                    // outsum does before the oldest entry leaves outsum.
                    rtotal -= routsum;
                    gtotal -= goutsum;
                    btotal -= boutsum;

                    // stackpointer + 3 modulo 5 is the slot of the leftmost entry, which is
                    // overwritten with the incoming pixel.
                    stackstart = stackpointer - 2 + div;
                    sir = stack[stackstart % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    if (y == 0) {
                        // The incoming pixel is x + 3 (radius + 1) clamped to the last column;
                        // with width 4, x = 2 gives min(5, 3) = 3, so the right edge repeats.
                        vmin[x] = Math.min(x + 2 + 1, wm);
                    }
                    p = pixels[vmin[x] + yw];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    // Adding insum raises every right-half weight by one and brings the new pixel
                    // in at weight 1.
                    rtotal += rinsum;
                    gtotal += ginsum;
                    btotal += binsum;

                    // Advancing the centre moves the entry that has just become central from insum
                    // to outsum.
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[(stackpointer) % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi++;
                }
                yw += width;
            }
            for (x = 0; x < width; x++) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rtotal = gtotal = btotal = 0;
                // yp starts two rows above the top, is clamped to row 0 and stops growing once i
                // reaches hm; with height 2, the entries i = -2..0 read row 0 and i = 1, 2 read
                // row 1.
                yp = -2 * width;
                for (i = -2; i <= 2; i++) {
                    yi = Math.max(0, yp) + x;
                    sir = stack[i + (2)];
                    sir[0] = rsum[yi];
                    sir[1] = gsum[yi];
                    sir[2] = bsum[yi];
                    rbs = r1 - Math.abs(i);
                    rtotal += rsum[yi] * rbs;
                    gtotal += gsum[yi] * rbs;
                    btotal += bsum[yi] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                    if (i < hm) {
                        yp += width;
                    }
                }
                // Walks down column x; yi steps by width for each row.
                yi = x;
                stackpointer = 2;
                for (y = 0; y < height; y++) {
                    // keep the original alpha channel
                    offset = pixels[yi] & ~0xffffff;
                    // pixels still holds the source ARGB values here, because the horizontal pass
                    // wrote only to the channel arrays, so the alpha byte comes from the unblurred
                    // pixel.
                    pixels[yi] = offset | (dv[rtotal] << 16) | (dv[gtotal] << 8) | dv[btotal];
                    rtotal -= routsum;
                    gtotal -= goutsum;
                    btotal -= boutsum;
                    stackstart = stackpointer - 2 + div;
                    sir = stack[stackstart % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (x == 0) {
                        // Row offset of y + 3 clamped to the last row; it is computed during
                        // column 0 and reused for every later column.
                        vmin[y] = Math.min(y + 3, hm) * width;
                    }
                    p = x + vmin[y];
                    sir[0] = rsum[p];
                    sir[1] = gsum[p];
                    sir[2] = bsum[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rtotal += rinsum;
                    gtotal += ginsum;
                    btotal += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi += width;
                }
            }
            // Writes the whole blurred array back to the bitmap in one call.
            bitmapImage.setPixels(pixels, 0, width, 0, 0, width, height);
        } finally {
            // Runs even if getPixels or setPixels throws, so the buffers can still return to the
            // static slot.
            release(helper);
        }
    }
}
