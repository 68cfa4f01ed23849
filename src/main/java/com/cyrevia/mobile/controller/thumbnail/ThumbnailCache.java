/*
 * Process-wide file cache for thumbnails under the app cache directory, with one subfolder per
 * ThumbnailSize name. Callers build a key from the source path and size, then give put a writer
 * that fills a temporary file. The temporary file is renamed onto the key only when the writer
 * reports success, so a half-written file never sits under a real key.
 */
package com.cyrevia.mobile.controller.thumbnail;

import android.content.Context;

import com.cyrevia.mobile.ui.thumbnail.ThumbnailSize;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Thumbnails kept as files in the cache directory, one folder per size; one per process.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;
    private final File dir;

    private ThumbnailCache(File dir) {
        this.dir = dir;
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(new File(context.getCacheDir(), "thumbnails"));
        }
        return instance;
    }

    /** The key of a file's thumbnail in one size, usable as a file name. */
    public static String getKey(String path, ThumbnailSize size) {
        // Hashing the path with SHA-256 gives a fixed-length name with no path separators; for a
        // size named N the key is N_ followed by 64 hex digits, whatever the path length.
        return size.name() + "_" + Hashing.sha256().hashString(path, StandardCharsets.UTF_8);
    }

    /**
     * The writer fills a temporary file, which replaces the cached one only when it reports success.
     */
    public void put(String key, ThumbnailSize size, Writer writer) {
        File sizeDir = new File(dir, size.name());
        sizeDir.mkdirs();
        File tmp = new File(sizeDir, key + ".tmp");
        // The short-circuit skips the rename when write returns false; if either step fails, the
        // temporary file is deleted and any earlier cached file under the key stays.
        if (!writer.write(tmp) || !tmp.renameTo(new File(sizeDir, key))) {
            tmp.delete();
        }
    }

    public interface Writer {
        boolean write(File file);
    }
}
