/*
 * Locates the app's storage folders, picking a media or files subfolder by MIME type, and deletes
 * or moves files inside them. MediaFileSort orders files newest first.
 */
package ru.pelraro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;

import ru.pelraro.instantmessanger.App;

/**
 * The application's storage folders and file moves.
 */
public final class ContentUris2 {
    /** Newest files first. */
    public static class MediaFileSort implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            return Long.compare(b.lastModified(), a.lastModified());
        }
    }

    private ContentUris2() {
    }

    public static File getStorageDir() {
        File dir = App.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead.
        return dir != null ? dir : App.getInstance().getFilesDir();
    }

    public static File getDirectoryForMime(String mimeType, String subDir) {
        // For example, image/png with subDir "chat" gives <storage>/media/images/chat; non-media
        // types go under files.
        String folder = mimeType.startsWith("image/") ? "media/images" : mimeType.startsWith("video/") ? "media/videos" : "files";
        return new File(new File(getStorageDir(), folder), subDir);
    }

    public static void deleteRecursively(File file) {
        // Children are deleted first because a directory must be empty before it can be deleted. A
        // plain file has null children and is deleted directly.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    public static void move(File from, File to) throws IOException {
        // A rename fails across filesystems. The bytes are then copied, and the source is deleted
        // only if the copy did not throw.
        if (from.renameTo(to))
            return;
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        try {
            AndroidUtils.copyStream(in, out);
        } finally {
            AndroidUtils.closeQuietly(in);
            AndroidUtils.closeQuietly(out);
        }
        from.delete();
    }
}
