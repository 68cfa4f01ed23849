/*
 * An upload source that carries a snap's display duration and ttl, plus optional parameters and
 * settings strings, into the upload URL.
 */
package com.cyrevia.mobile.ui.snapupload;

import com.cyrevia.fileslib.upload.UploadSource;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * A snap's file with how long it is shown (duration) and kept (ttl); a ttl makes the upload a snap.
 */
public class SnapUploadSource extends UploadSource {
    public final int duration;
    public final long ttl;
    private final String parameters;
    private final String settings;

    public SnapUploadSource(File file, int duration, long ttl, String parameters, String settings) {
        super(file);
        this.duration = duration;
        this.ttl = ttl;
        this.parameters = parameters;
        this.settings = settings;
    }

    @Override
    public void addParams(HttpUrl.Builder url) {
        // duration and ttl are always added, so duration 5 and ttl 0 give duration=5&ttl=0;
        // parameters and settings appear only when they are not null.
        url.addQueryParameter("duration", String.valueOf(duration));
        url.addQueryParameter("ttl", String.valueOf(ttl));
        if (parameters != null) {
            url.addQueryParameter("parameters", parameters);
        }
        if (settings != null) {
            url.addQueryParameter("settings", settings);
        }
    }
}
