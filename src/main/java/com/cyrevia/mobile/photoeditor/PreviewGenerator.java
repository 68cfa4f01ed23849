/*
 * Builds a preview bitmap of a photo or video from its file path through BitmapUtils, with 1280 as
 * both the width and the height bound. getInstance lazily creates one shared instance under the
 * class lock and ignores its context. createPreview checks that the file exists before any
 * decoding, so a bad path fails with FileNotFoundException.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyrevia.mobile.media.MediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.pelraro.util.BitmapUtils;

/**
 * Makes the preview bitmap of a photo or video to be sent; one per process.
 */
public class PreviewGenerator {
    /**
     * Passed to BitmapUtils as both the width bound and the height bound.
     */
    private static final int MAX_SIZE = 1280;
    private static PreviewGenerator instance;

    public static synchronized PreviewGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new PreviewGenerator();
        }
        return instance;
    }

    /** A video's first frame or the photo, scaled to fit MAX_SIZE; null when it can't be decoded. */
    public Bitmap createPreview(boolean isVideo, MediaSource source) throws IOException {
        // isFile is also false for a directory, so a directory path throws here too.
        if (!new File(source.path).isFile()) {
            throw new FileNotFoundException(source.path);
        }
        return isVideo
                ? BitmapUtils.getVideoFrame(source.path, MAX_SIZE, MAX_SIZE, 0, 0)
                : BitmapUtils.decodeScaledFile(source.path, MAX_SIZE, MAX_SIZE, 0, 0);
    }
}
