/*
 * Describes one file to send in a form that can be serialized into intents and fragment arguments.
 */
package com.cyrevia.mobile.ui.send;

import android.net.Uri;

import java.io.Serializable;

/**
 * One file to send: its URI, its MIME type and whether it is a cached copy to delete once sent.
 */
public class SendItem implements Serializable {
    public final String uri;
    public final String contentType;
    public final boolean needCleanup;

    public SendItem(Uri uri, String contentType) {
        this(uri, contentType, false);
    }

    public SendItem(Uri uri, String contentType, boolean needCleanup) {
        // android.net.Uri is not Serializable, so the URI is kept as its string.
        this.uri = uri.toString();
        this.contentType = contentType;
        this.needCleanup = needCleanup;
    }
}
