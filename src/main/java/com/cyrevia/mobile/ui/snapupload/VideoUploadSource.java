/*
 * Wraps a video file as an upload source by passing it to FileUploadSource.
 */
package com.cyrevia.mobile.ui.snapupload;

import com.cyrevia.mobile.media.MediaSource;

import java.io.File;

/**
 * A video, uploaded as it is, whether shared or made by the camera.
 */
public class VideoUploadSource extends FileUploadSource {
    public VideoUploadSource(File file) {
        super(file);
    }

    public VideoUploadSource(File file, MediaSource source) {
        super(file);
    }
}
