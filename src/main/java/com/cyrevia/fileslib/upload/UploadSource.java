/*
 * Describes one upload: subclasses may override prepare to send a different file, getName to
 * change the uploaded name, and addParams to add query parameters.
 */
package com.cyrevia.fileslib.upload;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * A file to upload and the query parameters that tell the file server what it is.
 */
public abstract class UploadSource {
    public final File file;

    protected UploadSource(File file) {
        this.file = file;
    }

    /** The file to send; the caller deletes it after the upload when it is not this file. */
    public File prepare() throws IOException {
        return file;
    }

    /** The name the file is uploaded under. */
    public String getName() {
        return file.getName();
    }

    /**
     * Adds no parameters by default; subclasses append theirs to the URL builder.
     */
    public void addParams(HttpUrl.Builder url) {
    }
}
