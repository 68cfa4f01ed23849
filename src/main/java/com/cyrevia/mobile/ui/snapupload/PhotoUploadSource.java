/*
 * Re-encodes a photo as JPEG before upload, rotating it by the EXIF data at the source's path. The
 * upload is named with a .jpg extension to match.
 */
package com.cyrevia.mobile.ui.snapupload;

import com.cyrevia.fileslib.upload.UploadSource;
import com.cyrevia.mobile.media.MediaSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.BitmapUtils;

/**
 * A photo, sent as a JPEG turned upright by its source's EXIF orientation and scaled down when large.
 */
public class PhotoUploadSource extends UploadSource {
    private final MediaSource source;

    public PhotoUploadSource(File file, MediaSource source) {
        super(file);
        this.source = source;
    }

    @Override
    public String getName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is replaced: IMG.1.png becomes IMG.1.jpg, and a name with no dot
        // simply gains .jpg.
        return (dot < 0 ? name : name.substring(0, dot)) + ".jpg";
    }

    /** The original file when it can't be decoded. */
    @Override
    public File prepare() throws IOException {
        // The JPEG goes to a temporary file in the app's cache directory.
        File jpeg = File.createTempFile("upload", ".jpg", App.getInstance().getCacheDir());
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // The whole file is read into memory and compressed, given its length and EXIF
            // rotation; on success the new file is returned.
            if (BitmapUtils.compressImage(new ByteArrayInputStream(Files.readAllBytes(file.toPath())), out, file.length(), BitmapUtils.getExifRotation(source.path))) {
                return jpeg;
            }
        }
        // The stream is already closed here, so the unused temporary file is deleted before
        // falling back to the original.
        jpeg.delete();
        return file;
    }
}
