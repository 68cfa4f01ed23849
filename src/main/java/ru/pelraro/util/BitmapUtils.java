/*
 * Decodes, resamples, rotates, crops, tints, renders and saves Android bitmaps through static
 * helpers. Decode paths ask BitmapFactory for mutable bitmaps and, through createDecodeOptions,
 * reuse a 16 KB scratch array kept per thread. Pixel transforms go through the private
 * createBitmap, which fills a bitmap taken from the app's image cache when one is available. After
 * such a call, the caller hands the replaced source back with releaseBitmap only when a different
 * instance came back. Many failures end in a null result, and the two view-rendering methods
 * assert that they run on the UI thread.
 */
package ru.pelraro.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.R;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.imageloading.ImageCache;
import ru.pelraro.instantmessanger.sharing.MediaMessage;

public final class BitmapUtils {
    /**
     * Scratch array that every Options built by createDecodeOptions hands to BitmapFactory as
     * inTempStorage. There is one array per thread, created on first use, so decodes running on
     * different threads never share it.
     */
    private static final ThreadLocal<byte[]> tempDecodeBuffer = new ThreadLocal();
    /**
     * Tile decoded once from resources by createPatternDrawable and then shared by every pattern
     * drawable it builds; it is volatile so a tile set on one thread is seen by the others.
     */
    private static volatile Bitmap tileBitmap = null;

    /**
     * Works out a uniform scale factor and, when one axis must be cropped, the crop per side in
     * source pixels, written to out[0]. out is left alone when nothing is cropped, so the caller
     * must pass it zeroed. fitBitmap passes its own values in a shuffled order, so the parameter
     * names do not describe the arguments. Example: resultWidth 100, resultHeight 100, maxWidth
     * 200, maxHeight 400, resultMax 300 takes this branch: scale 100/400 = 0.25, and 300 × 0.25 =
     * 75 is below 200, so scale becomes 200/300 ≈ 0.667 and out[0] = (400 − 150) / 2 = 125.
     */
    private static float computeScale(int resultWidth, int resultHeight, int maxWidth, int maxHeight, int resultMax, int[] out) {
        float scale;
        if (maxHeight > resultHeight) {
            scale = ((float) resultWidth) / ((float) maxHeight);
            if (resultMax * scale < ((float) maxWidth)) {
                scale = ((float) maxWidth) / ((float) resultMax);
                out[0] = (int) ((((float) maxHeight) - (((float) resultWidth) / scale)) / 2.0f);
            }
        } else {
            // Example for this branch: resultWidth 100, resultHeight 500, maxWidth 200, maxHeight
            // 400, resultMax 100 gives scale 2; 2 × 400 = 800 exceeds 100, so out[0] = (800 − 100)
            // / 4 = 175.
            scale = ((float) maxWidth) / ((float) resultMax);
            if (scale * ((float) maxHeight) > ((float) resultWidth)) {
                out[0] = (int) (((scale * ((float) maxHeight)) - ((float) resultWidth)) / (2.0f * scale));
            }
        }
        return scale;
    }

    /**
     * Scales and optionally rotates a decoded bitmap and centre-crops one axis, with computeScale
     * choosing the factor and the crop. The axis that gets cropped (dx for width, dy for height)
     * and the argument order for computeScale depend on the aspect test and on whether a 90 or 270
     * degree rotation swaps the axes. A rotation of 0 or below, such as the −1 that
     * getExifRotation returns for an unknown orientation, applies no rotation.
     */
    private static Bitmap fitBitmap(Bitmap bitmap, int resultWidth, int resultHeight, int maxWidth, int maxHeight, int real_width, int real_height, int rotation) {
        boolean widthLarger;
        float scale;
        int[] dx = new int[1];
        int[] dy = new int[1];
        // Cross-multiplied aspect test with no division: it is true when the source's
        // height-to-width ratio exceeds resultHeight to resultWidth. A 300×400 (width×height)
        // source against a 200×200 result gives 400 × 200 = 80000 > 200 × 300 = 60000, so the
        // height is cropped through dy.
        if (real_height * resultWidth > resultHeight * real_width) {
            widthLarger = true;
        } else {
            widthLarger = false;
        }
        if (widthLarger) {
            if (rotation == 90 || rotation == 270) {
                scale = computeScale(resultWidth, maxWidth, maxHeight, real_height, real_width, dy);
            } else {
                scale = computeScale(resultHeight, maxHeight, maxWidth, real_height, real_width, dy);
            }
        } else if (rotation == 90 || rotation == 270) {
            scale = computeScale(resultHeight, maxHeight, maxWidth, real_width, real_height, dx);
        } else {
            scale = computeScale(resultWidth, maxWidth, maxHeight, real_width, real_height, dx);
        }
        Matrix matrix = new Matrix();
        // The rotation pivots on the centre of the result box, using integer halves, and preRotate
        // followed by postScale makes the rotation act before the scale.
        if (rotation > 0) {
            matrix.preRotate((float) rotation, (float) (resultWidth / 2), (float) (resultHeight / 2));
        }
        matrix.postScale(scale, scale);
        // The source rectangle drops out[0] pixels from both ends of the cropped axis, and the
        // matrix then scales and rotates what remains.
        return createBitmap(bitmap, dx[0], dy[0], real_width - (dx[0] * 2), real_height - (dy[0] * 2), matrix, false);
    }

    /**
     * Renders the drawable stretched to fill a new ARGB_8888 bitmap of the requested size. The
     * drawable's bounds are saved and put back afterwards, so callers that share it see no change.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect r = drawable.copyBounds();
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        drawable.setBounds(r);
        return bitmap;
    }

    /**
     * Returns null for null input. The drawable is wrapped by DrawableCompat and mutated before
     * tinting so the tint does not spread to other drawables sharing its constant state. The
     * original bounds are copied onto the returned wrapper, which may be a different object than
     * the one passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null) {
            return null;
        }
        Rect r = drawable.copyBounds();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable.mutate(), colors);
        drawable.setBounds(r);
        return drawable;
    }

    /**
     * Layers a solid background colour under a tile that repeats in both directions. SRC_IN
     * tinting keeps the tile's alpha and replaces its colour with tint_color, so the pattern shows
     * as tint-coloured shapes over the background. Returns null when the tile resource cannot be
     * decoded, and tries to decode it again on the next call.
     */
    public static Drawable createPatternDrawable(Resources resources, int background_color, int tint_color) {
        if (tileBitmap == null) {
            tileBitmap = BitmapFactory.decodeResource(resources, R.drawable.tile_bg);
        }
        if (tileBitmap == null) {
            return null;
        }
        BitmapDrawable tile = new BitmapDrawable(resources, tileBitmap);
        tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        Drawable tintedDrawable = applyTint(tile, tint_color);
        DrawableCompat.setTintMode(tintedDrawable, Mode.SRC_IN);
        return new LayerDrawable(new Drawable[]{new ColorDrawable(background_color), tintedDrawable});
    }

    /**
     * Runs BitmapChecker.check on the bitmap and reports what it throws. A NullPointerException is
     * rethrown to the caller. An ArrayIndexOutOfBoundsException is wrapped with the bitmap's size,
     * config and mutability, plus the message's contact id, its history id, and either its
     * download URL for media messages or its content otherwise. Any other exception is reported
     * unchanged.
     */
    public static void reportBitmapError(Bitmap bitmap, IMMessage message) {
        try {
            BitmapChecker.check(bitmap);
        } catch (NullPointerException e) {
            throw e;
        } catch (ArrayIndexOutOfBoundsException e2) {
            String contactId = message.getContact().getContactId();
            DebugUtils.reportException(new RuntimeException("Bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " config=" + bitmap.getConfig() + "; mutable=" + bitmap.isMutable() + "; uin=" + contactId + "; historyId=" + message.getHistoryId() + "; remote:" + (message instanceof MediaMessage ? ((MediaMessage) message).getDownloadUrl() : message.getContent()), e2));
        } catch (Exception e4) {
            DebugUtils.reportException(e4);
        }
    }

    /**
     * Multiplies the view's current drawable by tint_color; mutate keeps the filter off other
     * drawables sharing its state. A null view, or a view without a drawable, is left alone.
     */
    public static void tintImage(ImageView buttonView, int tint_color) {
        if (buttonView != null) {
            Drawable drawable = buttonView.getDrawable();
            if (drawable != null) {
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(tint_color, Mode.MULTIPLY));
            }
        }
    }

    /**
     * Decodes an image stream, rotates it and writes it to output as JPEG at quality 80, returning
     * false when decoding yields no bitmap. The output stream is neither flushed nor closed here.
     * The unrotated bitmap goes back to the image cache when rotation produced a new one.
     */
    public static boolean compressImage(InputStream fis, OutputStream output, long size, int rotationDegrees) {
        Options options = createDecodeOptions();
        // At 358400 bytes (350 × 1024) or more, the bounds are read first, so the stream must
        // support reset back to its start. An IOException from reset is rethrown unchecked through
        // sneakyThrow.
        if (size >= 358400L) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, options);
            try {
                fis.reset();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            options.inSampleSize = 1;
            // The empty loop doubles inSampleSize from 1 until its square reaches the ratio of
            // source pixels to 1600 × 1024. For a 4000×3000 image the ratio is 12,000,000 /
            // 1,638,400 ≈ 7.32: squares 1 and 4 are below it and 16 is not, so the sample size is
            // 4 and about 1000×750 pixels are decoded.
            for (float f = ((float) (options.outWidth * options.outHeight)) / ((float) (1600 * 1024)); ((float) (options.inSampleSize * options.inSampleSize)) < f; options.inSampleSize <<= 1) {
            }
            options.inJustDecodeBounds = false;
        }
        options.inMutable = true;
        Bitmap image = BitmapFactory.decodeStream(fis, null, options);
        if (image == null) {
            return false;
        }
        Bitmap rotatedImage = rotateBitmap(image, rotationDegrees);
        if (image != rotatedImage) {
            App.getImageCache().releaseBitmap(image);
        }
        rotatedImage.compress(CompressFormat.JPEG, 80, output);
        return true;
    }

    /**
     * Builds a fresh Options on each call, but every Options from the same thread shares one
     * scratch array as inTempStorage, allocated on that thread's first call.
     */
    public static Options createDecodeOptions() {
        Options options = new Options();
        if (tempDecodeBuffer.get() == null) {
            tempDecodeBuffer.set(new byte[16384]);
        }
        options.inTempStorage = tempDecodeBuffer.get();
        return options;
    }

    /**
     * A rotation of 0 or less, including getExifRotation's −1, returns the same instance, and
     * callers compare identities to decide whether to release the input. Otherwise the rotated
     * copy is drawn with filtering through createBitmap.
     */
    public static Bitmap rotateBitmap(Bitmap image, int rotationDegree) {
        if (rotationDegree <= 0) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotationDegree);
        return createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Decodes an image file downsampled toward resultWidth×resultHeight, then either fits it with
     * fitBitmap or only rotates it by its EXIF orientation. resultWidth and resultHeight must be
     * non-zero, since they divide the file's dimensions. A file that cannot be decoded leaves
     * decoded null; the resulting NullPointerException is caught and null is returned. An
     * OutOfMemoryError is rethrown as an unchecked IOException.
     */
    public static Bitmap decodeScaledFile(String path, int resultWidth, int resultHeight, int maxWidth, int maxHeight) {
        Bitmap result;
        int real_width;
        int real_height;
        Options options;
        int rotation = getExifRotation(path);
        try {
            options = createDecodeOptions();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (rotation == 90 || rotation == 270) {
                options.inSampleSize = Math.min(options.outHeight / resultWidth, options.outWidth / resultHeight);
            } else {
                options.inSampleSize = Math.min(options.outWidth / resultWidth, options.outHeight / resultHeight);
            }
            // The sample size is the smaller integer ratio of file to result dimensions: a
            // 4000×3000 file with a 1000×1000 result gives min(3, 4) = 3. A file smaller than the
            // result gives 0, which BitmapFactory treats as 1.
            options.inSampleSize = Math.min(options.outHeight / resultHeight, options.outWidth / resultWidth);
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            real_height = decoded.getHeight();
            real_width = decoded.getWidth();
            // fitBitmap runs when the decoded width falls below maxWidth or above resultWidth, or
            // the height falls below maxHeight or above resultHeight, and it then handles the
            // rotation too. A bitmap inside both ranges is only rotated.
            if (maxWidth > real_width || real_width > resultWidth || maxHeight > real_height || real_height > resultHeight) {
                result = fitBitmap(decoded, resultWidth, resultHeight, maxWidth, maxHeight, real_width, real_height, rotation);
                if (result != decoded) {
                    App.getImageCache().releaseBitmap(decoded);
                }
            } else {
                result = rotateBitmap(decoded, rotation);
                if (decoded != result) {
                    App.getImageCache().releaseBitmap(decoded);
                }
            }
        } catch (NullPointerException e) {
            result = null;
        } catch (OutOfMemoryError e2) {
            throw sneakyThrow(new IOException(e2));
        }
        return result;
    }

    /**
     * Wraps the single colour in a ColorStateList so every state is tinted alike.
     */
    public static Drawable applyTint(Drawable drawable, int color) {
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    /**
     * Returns −1 for an empty or null path and when the file's EXIF data cannot be read;
     * rotateBitmap and fitBitmap treat −1 like 0 and do not rotate.
     */
    public static int getExifRotation(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        try {
            // Maps the EXIF orientations that only rotate to degrees. Mirrored orientations and
            // missing tags give -1.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return -1;
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Returns null when decodeUri throws, which happens for an unsupported or null URI or when a
     * content stream cannot be opened; a failed decode also yields null from BitmapFactory.
     */
    public static Bitmap loadBitmap(Uri uri) {
        try {
            return decodeUri(uri, null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens content URIs through the app's content resolver and closes the stream afterwards, and
     * sends file URIs to decodeFile. Null and other schemes throw IOException. With
     * inJustDecodeBounds set in options, nothing is decoded and the dimensions land in the out
     * fields of options, which loadSquareBitmap relies on.
     */
    private static Bitmap decodeUri(Uri uri, Options options) throws IOException {
        if (uri != null && "content".equals(uri.getScheme())) {
            InputStream inputStream = App.getInstance().getContentResolver().openInputStream(uri);
            try {
                return decodeStream(inputStream, options);
            } finally {
                AndroidUtils.closeQuietly(inputStream);
            }
        } else if (uri == null || !"file".equals(uri.getScheme())) {
            throw new IOException("wrong uri: " + uri);
        } else {
            return decodeFile(new File(uri.getPath()), options);
        }
    }

    /**
     * Uses createDecodeOptions when options is null. inMutable is forced on the caller's own
     * Options object too.
     */
    private static Bitmap decodeStream(InputStream stream, Options options) {
        if (options == null) {
            options = createDecodeOptions();
        }
        options.inMutable = true;
        return BitmapFactory.decodeStream(stream, null, options);
    }

    /**
     * Returns null for a missing or unopenable file and for an OutOfMemoryError, which is logged
     * with the file size; the stream is closed in every case.
     */
    public static Bitmap decodeFile(File file, Options options) {
        if (!file.exists()) {
            return null;
        }
        InputStream opened;
        try {
            opened = new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
        try {
            return decodeStream(opened, options);
        } catch (OutOfMemoryError oom) {
            Logger.log("Load file failed: {}. File size: {}", oom.toString(), Long.valueOf(file.length()));
            return null;
        } finally {
            AndroidUtils.closeQuietly(opened);
        }
    }

    /**
     * Grabs a frame from a video file and fits it with fitBitmap when needed; an OutOfMemoryError
     * yields null. The arguments reach fitBitmap in shifted roles: maxWidth and maxHeight fill its
     * result-size slots and realWidth and realHeight fill its max slots. The check before the call
     * therefore treats realWidth×realHeight as the lower bound and maxWidth×maxHeight as the upper
     * bound. No rotation is applied.
     */
    public static Bitmap getVideoFrame(String filePath, int maxWidth, int maxHeight, int realWidth, int realHeight) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A retrieval failure is logged and leaves bitmap null, which is then returned.
                // The retriever is released in every case, and a failing release is only logged.
                retriever.setDataSource(filePath);
                bitmap = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                Logger.logException(e, "Failed to retrieve frame");
            } finally {
                try {
                    retriever.release();
                } catch (RuntimeException | IOException e2) {
                    Logger.logException(e2, "Failed to release retriever");
                }
            }
            if (bitmap != null) {
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                if (realWidth > width || width > maxWidth || realHeight > height || height > maxHeight) {
                    Bitmap result = fitBitmap(bitmap, maxWidth, maxHeight, realWidth, realHeight, width, height, 0);
                    if (result != bitmap) {
                        App.getImageCache().releaseBitmap(bitmap);
                    }
                    return result;
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e3) {
            return null;
        }
    }

    /**
     * Draws the view at its current measured size, so the view must already be measured, and the
     * call must run on the UI thread. If creating the bitmap throws, for instance on a zero
     * measured size, null is returned; if drawing throws, the partly drawn bitmap is still
     * returned.
     */
    public static Bitmap drawViewToBitmap(View view) {
        TaskExecutor.assertUiThread();
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Loads an image downsampled so its longer side is near 1024, then centre-crops it to a square
     * whose side is the shorter dimension. Returns null on any IOException, including a bitmap
     * that fails to decode.
     */
    public static Bitmap loadSquareBitmap(Uri uri) {
        try {
            Options boundsOptions = new Options();
            boundsOptions.inJustDecodeBounds = true;
            decodeUri(uri, boundsOptions);
            Options options = new Options();
            int sourceHeight = boundsOptions.outHeight;
            int sourceWidth = boundsOptions.outWidth;
            // The sample size is the longer side divided by 1024, rounded: 3000×2000 gives
            // round(2.93) = 3 and decodes about 1000×667, while 1500×800 gives round(1.46) = 1 and
            // no reduction.
            if (sourceHeight > 1024 || sourceWidth > 1024) {
                if (sourceHeight > sourceWidth) {
                    options.inSampleSize = Math.round(((float) sourceHeight) / 1024.0f);
                } else {
                    options.inSampleSize = Math.round(((float) sourceWidth) / 1024.0f);
                }
            }
            options.inMutable = true;
            Bitmap source = decodeUri(uri, options);
            if (source == null) {
                throw new IOException("Failed to load bitmap");
            } else if (source.getWidth() == source.getHeight()) {
                return source;
            } else {
                // The crop offset centres the square on the longer axis: 1000×667 gives size 667
                // and dx = (1000 − 667) / 2 = 166.
                int dx = 0;
                int dy = 0;
                int size = 0;
                if (source.getWidth() > source.getHeight()) {
                    size = source.getHeight();
                    dx = (source.getWidth() - size) / 2;
                } else {
                    size = source.getWidth();
                    dy = (source.getHeight() - size) / 2;
                }
                Bitmap small = createBitmap(source, dx, dy, size, size, null, true);
                if (small == source) {
                    return small;
                }
                // The source goes back to the image cache once a separate cropped bitmap exists.
                App.getImageCache().releaseBitmap(source);
                return small;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies a region of source, optionally transformed by m, into a new bitmap. It throws when
     * the region runs past the right or bottom edge. It returns source itself only when source is
     * immutable, the region is the whole bitmap and m is null or identity. The destination comes
     * from the image cache when the cache can supply one; otherwise it is allocated.
     */
    private static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (x + width > source.getWidth()) {
            throw new IllegalArgumentException("x + width must be <= bitmap.width()");
        } else if (y + height > source.getHeight()) {
            throw new IllegalArgumentException("y + height must be <= bitmap.height()");
        } else if (source.isMutable() || x != 0 || y != 0 || width != source.getWidth() || height != source.getHeight() || (m != null && !m.isIdentity())) {
            Canvas canvas = new Canvas();
            Rect srcR = new Rect(x, y, x + width, y + height);
            RectF dstR = new RectF(0.0f, 0.0f, (float) width, (float) height);
            // RGB_565 and ALPHA_8 keep their config; every other config, and a null config,
            // becomes ARGB_8888.
            Config config = Config.ARGB_8888;
            Config sourceConfig = source.getConfig();
            if (sourceConfig != null) {
                switch (sourceConfig) {
                    case RGB_565:
                        config = Config.RGB_565;
                        break;
                    case ALPHA_8:
                        config = Config.ALPHA_8;
                        break;
                    default:
                        config = Config.ARGB_8888;
                        break;
                }
            }
            Bitmap bitmap = null;
            Paint paint;
            // Without a transform the output is exactly width×height and is drawn without a Paint,
            // so no filtering is applied.
            if (m == null || m.isIdentity()) {
                bitmap = App.getImageCache().obtainBitmap(width, height, config);
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(width, height, config);
                }
                canvas.setBitmap(bitmap);
                paint = null;
            } else {
                // A matrix that does not keep rectangles rectangular, such as a 45 degree
                // rotation, leaves transparent corners, so the config is forced to ARGB_8888 and
                // anti-aliasing is turned on below.
                boolean transformed = !m.rectStaysRect();
                RectF deviceR = new RectF();
                m.mapRect(deviceR, dstR);
                // The output takes the rounded size of the mapped rectangle. Rotating a 400×300
                // region by 90 degrees about the origin maps it to left −300, top 0, width 300,
                // height 400, so the output is 300×400 and the canvas shifts right by 300.
                int neww = Math.round(deviceR.width());
                int newh = Math.round(deviceR.height());
                ImageCache imageCache = App.getImageCache();
                if (transformed) {
                    config = Config.ARGB_8888;
                }
                bitmap = imageCache.obtainBitmap(neww, newh, config);
                if (bitmap == null) {
                    if (transformed) {
                        config = Config.ARGB_8888;
                    }
                    bitmap = Bitmap.createBitmap(neww, newh, config);
                }
                // The mapped rect can start at negative coordinates, for example after a 90 degree
                // rotation or a horizontal flip; translating by its top-left corner moves the
                // drawn output back into the bitmap's bounds. setBitmap resets the matrix, so it
                // comes first.
                canvas.setBitmap(bitmap);
                canvas.translate(-deviceR.left, -deviceR.top);
                canvas.concat(m);
                paint = new Paint();
                paint.setFilterBitmap(filter);
                if (transformed) {
                    paint.setAntiAlias(true);
                }
            }
            // Density is copied from the source, and the alpha flag is set on every new bitmap;
            // saveBitmap picks PNG for bitmaps that report alpha.
            bitmap.setDensity(source.getDensity());
            bitmap.setHasAlpha(true);
            canvas.drawBitmap(source, srcR, dstR, paint);
            // Detaches the canvas so it keeps no reference to the returned bitmap.
            canvas.setBitmap(null);
            return bitmap;
        } else {
            return source;
        }
    }

    /**
     * Scales width and height independently to dstWidth×dstHeight: 100×50 to 200×200 uses factors
     * 2 and 4. A request for the same size builds an identity matrix, so an immutable source comes
     * back unchanged.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleHeight = ((float) dstHeight) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.setScale(((float) dstWidth) / ((float) width), scaleHeight);
        return createBitmap(bitmap, 0, 0, width, height, matrix, filter);
    }

    /**
     * A resource id of 0 returns null instead of looking up a resource.
     */
    public static Drawable loadTintedDrawable(int drawableResId, int color) {
        if (drawableResId == 0) {
            return null;
        }
        return applyTint(App.getInstance().getResources().getDrawable(drawableResId), color);
    }

    /**
     * Compresses the whole bitmap into memory and returns the JPEG bytes; quality goes to
     * Bitmap.compress unchanged.
     */
    public static byte[] toJpegBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * A null bitmap is ignored. An existing file is deleted first. Bitmaps reporting alpha are
     * written as PNG so transparency survives, and others as JPEG at quality 100. The file
     * descriptor is synced before closing so the data reaches storage, and on an IOException the
     * partial file is deleted.
     */
    public static void saveBitmap(Bitmap bitmap, File path) {
        if (bitmap != null) {
            if (path.exists()) {
                path.delete();
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(path);
                bitmap.compress(bitmap.hasAlpha() ? CompressFormat.PNG : CompressFormat.JPEG, 100, outputStream);
                outputStream.getFD().sync();
            } catch (IOException e) {
                Logger.log("IOException {} on saving avatar for {}", e.getMessage(), path.getName());
                path.delete();
            } finally {
                AndroidUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Gives the view fixed layout params, measures it and lays it out at the origin, then draws it
     * into a new ARGB_8888 bitmap; the call must run on the UI thread. As in drawViewToBitmap, an
     * exception leaves either null or a partly drawn bitmap.
     */
    public static Bitmap renderViewToBitmap(View view, int width, int height) {
        TaskExecutor.assertUiThread();
        view.setLayoutParams(new LayoutParams(width, height));
        // The view is laid out at exactly width x height.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Paints a silhouette: SRC_IN keeps each source pixel's alpha and replaces its colour with the
     * share_send_attach_icon_color resource. The result is always a new ARGB_8888 bitmap, and
     * source is neither changed nor released.
     */
    public static Bitmap applyColorOverlay(Bitmap source) {
        int attachButtonColor = App.getInstance().getResources().getColor(R.color.share_send_attach_icon_color);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(attachButtonColor, Mode.SRC_IN));
        canvas.drawBitmap(source, new Matrix(), paint);
        return result;
    }

    /**
     * Scaling x by −1 maps a 400-wide bitmap to x from −400 to 0, and createBitmap's translate by
     * the mapped left edge brings it back to 0 to 400. The matrix keeps rectangles, so no
     * anti-aliasing is added and the source config is kept.
     */
    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T unchecked at runtime, so the original throwable is
        // thrown as it is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler sees that path end.
        throw (T) thrown;
    }
}
