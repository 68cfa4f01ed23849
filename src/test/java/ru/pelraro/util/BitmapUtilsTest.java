/*
 * Checks the bitmap helpers against real platform rendering. Images are drawn with halves(), a
 * two-colour picture, passed through BitmapUtils or BitmapHelper, and then read back by pixel,
 * size or file header. assertNear compares colours with a tolerance, so JPEG loss and filtering
 * during rotation or tinting don't fail the checks. head reads a file's first two bytes to tell
 * which format was written. The blur test instead recomputes the exact expected output from the
 * pixels the bitmap really stores.
 */
package ru.pelraro.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Decoding, rotating, tinting, saving and blurring bitmaps with the platform's real graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so files written by
     * one test never meet another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills the whole bitmap with the right colour, then paints columns 0 up to width / 2 with the
     * left colour. For 400 by 200, columns 0 to 199 take the left colour and 200 to 399 the right
     * one.
     */
    private static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, width / 2, height, paint);
        return bitmap;
    }

    /**
     * Compares red, green and blue, each within 40, and ignores alpha. The slack absorbs JPEG loss
     * and the blending at edges after rotating or tinting.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    /**
     * Returns the leading bytes that identify the format. The PNG signature starts with 0x89 'P'
     * and a JPEG with the SOI marker 0xFF 0xD8.
     */
    private static byte[] head(File file) throws Exception {
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        return head;
    }

    /** Legacy graphics: the platform's file decoder cannot close its file in native mode here. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void decodesAScaledFileTurnedByItsExifRotation() throws Exception {
        // The JPEG is encoded in memory at quality 95 so the EXIF segment can be spliced in before
        // it is written out.
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        halves(400, 200, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, encoded);
        byte[] data = encoded.toByteArray();
        // An EXIF segment whose only tag is Orientation 6 (rotate 90 degrees).
        int[] exif = {0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The segment goes right after the two-byte SOI marker, where JPEG readers look for
            // application segments. Writing it anywhere later would leave the rotation unread.
            out.write(data, 0, 2);
            for (int b : exif)
                out.write(b);
            out.write(data, 2, data.length - 2);
        }
        assertEquals(90, BitmapUtils.getExifRotation(photo.getPath()));
        // A 400 by 200 image turned by 90 degrees is 200 by 400. Fitting that into a 100 by 100
        // box halves it twice to 50 by 100, which is what the asserts expect.
        Bitmap preview = BitmapUtils.decodeScaledFile(photo.getPath(), 100, 100, 0, 0);
        assertEquals(50, preview.getWidth());
        assertEquals(100, preview.getHeight());
    }

    @Test
    public void rotatesTintsAndSavesPngOrJpeg() throws Exception {
        // Rotating 40 by 20 by 90 degrees gives 20 by 40. The red half, columns 0 to 19, becomes
        // rows 0 to 19, so (10, 5) is red and (10, 35) is blue.
        Bitmap turned = BitmapUtils.rotateBitmap(halves(40, 20, Color.RED, Color.BLUE), 90);
        assertEquals(20, turned.getWidth());
        assertNear(Color.RED, turned.getPixel(10, 5));
        assertNear(Color.BLUE, turned.getPixel(10, 35));

        // The tinted drawable is drawn into a 10 by 10 bitmap and its centre is read; it must be
        // green whatever colours lay beneath.
        Drawable tinted = BitmapUtils.applyTint(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), turned), Color.GREEN);
        assertNear(Color.GREEN, BitmapUtils.drawableToBitmap(tinted, 10, 10).getPixel(5, 5));

        File png = new File(folder.getRoot(), "a.png");
        File jpeg = new File(folder.getRoot(), "a.jpg");
        // One bitmap keeps transparent pixels, and the other is marked as having no alpha before
        // it is saved. The files' first bytes then show which encoder saveBitmap used for each.
        BitmapUtils.saveBitmap(halves(8, 8, Color.TRANSPARENT, Color.RED), png);
        Bitmap opaque = halves(8, 8, Color.RED, Color.BLUE);
        opaque.setHasAlpha(false);
        BitmapUtils.saveBitmap(opaque, jpeg);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P'}, head(png));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(jpeg));
    }

    @Test
    public void blurWeighsOneTwoThreeTwoOneOverNineAcrossAndDownKeepingAlpha() {
        int width = 7;
        int height = 5;
        int[] pixels = new int[width * height];
        // A fixed seed keeps the random ARGB pixels, and so any failure, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Without premultiplication the colour channels are stored as given even where alpha is
        // below 255, so channels and alpha can be checked independently.
        bitmap.setPremultiplied(false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The expected values come from what the bitmap actually holds, not from the random
        // numbers written into it.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BitmapHelper.blur(bitmap);

        int[] weights = {1, 2, 3, 2, 1};
        // A shift of 0, 8 and 16 picks blue, green and red. Alpha is checked separately at every
        // pixel.
        for (int shift = 0; shift <= 16; shift += 8) {
            int[] across = new int[pixels.length];
            // The horizontal pass weights five neighbours 1, 2, 3, 2, 1, a total of 9. Indices
            // past the left or right edge are clamped to the edge pixel, so at x = 0 the edge
            // pixel counts 1 + 2 + 3 = 6 times.
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    for (int k = -2; k <= 2; k++)
                        across[y * width + x] += weights[k + 2] * (pixels[y * width + Math.min(width - 1, Math.max(0, x + k))] >> shift & 0xff);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    int sum = 0;
                    for (int k = -2; k <= 2; k++)
                        sum += weights[k + 2] * (across[Math.min(height - 1, Math.max(0, y + k)) * width + x] / 9);
                    int actual = bitmap.getPixel(x, y);
                    assertEquals(x + "," + y, sum / 9, actual >> shift & 0xff);
                    // Blurring must leave each pixel's alpha byte exactly as it was.
                    assertEquals(pixels[y * width + x] >>> 24, actual >>> 24);
                }
        }
    }
}
