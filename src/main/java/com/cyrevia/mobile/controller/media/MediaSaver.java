/*
 * Saves a photo by decoding the source, applying rotation, square crop and grayscale through edit,
 * drawing the overlay image over it and compressing the result as JPEG at quality 90 into the
 * destination. A video is copied byte for byte instead. IO failures are reported rather than
 * thrown, and the output stream is closed in every case.
 */
package com.cyrevia.mobile.controller.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyrevia.mobile.media.MediaInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.DebugUtils;

/**
 * Writes the edited copy of a photo (its edits and the drawn layers on top) or a plain copy of a
 * video.
 */
public final class MediaSaver {
    private MediaSaver() {
    }

    public static void save(String srcPath, String destPath, MediaInfo info, boolean isVideo) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            // A video gets no edits and its info is not read.
            if (isVideo) {
                FileInputStream in = new FileInputStream(srcPath);
                AndroidUtils.copyStream(in, out);
                in.close();
                return;
            }
            Bitmap photo = edit(BitmapFactory.decodeFile(srcPath), info);
            if (info.overlayPath != null) {
                // The layers covered a view that showed the photo fitted and centred.
                Bitmap overlay = BitmapFactory.decodeFile(info.overlayPath);
                // scale is the factor the photo had when fitted into the overlay's size, and left
                // and top are the margins around it; for a 1080x1920 overlay and a 1000x1000
                // photo, scale = min(1.08, 1.92) = 1.08, left = 0 and top = round((1920 - 1080) /
                // 2) = 420.
                float scale = Math.min(overlay.getWidth() / (float) photo.getWidth(), overlay.getHeight() / (float) photo.getHeight());
                int left = Math.round((overlay.getWidth() - photo.getWidth() * scale) / 2);
                int top = Math.round((overlay.getHeight() - photo.getHeight() * scale) / 2);
                // Only the overlay area that lay over the photo, (0, 420, 1080, 1500) in that
                // example, is stretched onto the whole photo.
                new Canvas(photo).drawBitmap(overlay, new Rect(left, top, overlay.getWidth() - left, overlay.getHeight() - top),
                        new Rect(0, 0, photo.getWidth(), photo.getHeight()), null);
            }
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            DebugUtils.reportException(e);
        } finally {
            AndroidUtils.closeQuietly(out);
        }
    }

    /** The photo rotated, cropped to its centre square and filtered as info says, as a new bitmap. */
    public static Bitmap edit(Bitmap photo, MediaInfo info) {
        Bitmap rotated = BitmapUtils.rotateBitmap(photo, info.rotation);
        int side = Math.min(rotated.getWidth(), rotated.getHeight());
        // With squareCrop the new bitmap is a square of the shorter side, otherwise it has the
        // rotated size.
        Bitmap result = Bitmap.createBitmap(info.squareCrop ? side : rotated.getWidth(), info.squareCrop ? side : rotated.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (info.grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns every colour into its grey.
            matrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        // Drawing centred with negative offsets cuts off the overflow: a 400x300 rotated photo
        // cropped to 300x300 is drawn at (-50, 0), losing 50 pixels on each side.
        new Canvas(result).drawBitmap(rotated, (result.getWidth() - rotated.getWidth()) / 2f, (result.getHeight() - rotated.getHeight()) / 2f, paint);
        return result;
    }
}
