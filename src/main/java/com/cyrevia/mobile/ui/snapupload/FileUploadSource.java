/*
 * An UploadSource that adds no parameters or preparation of its own.
 */
package com.cyrevia.mobile.ui.snapupload;

import com.cyrevia.fileslib.upload.UploadSource;

import java.io.File;

/**
 * A file uploaded as it is.
 */
public class FileUploadSource extends UploadSource {
    public FileUploadSource(File file) {
        super(file);
    }
}
