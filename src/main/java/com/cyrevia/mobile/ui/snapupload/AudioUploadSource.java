/*
 * Adds a recording's duration and language to the upload URL as query parameters.
 */
package com.cyrevia.mobile.ui.snapupload;

import com.cyrevia.fileslib.upload.UploadSource;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * A voice recording with its length in seconds and the language spoken.
 */
public class AudioUploadSource extends UploadSource {
    private final int duration;
    private final String language;

    public AudioUploadSource(File file, int duration, String language) {
        super(file);
        this.duration = duration;
        this.language = language;
    }

    @Override
    public void addParams(HttpUrl.Builder url) {
        // Duration is always sent; a 7-second clip adds duration=7. Language is added only when it
        // is not null.
        url.addQueryParameter("duration", String.valueOf(duration));
        if (language != null) {
            url.addQueryParameter("language", language);
        }
    }
}
