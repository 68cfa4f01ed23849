/*
 * Serializable so it can travel as an intent or bundle extra; it carries only the photo's file
 * path.
 */
package com.cyrevia.mobile.camera.preview;

import java.io.Serializable;

/**
 * What the photo editor opens: the path of the photo taken or picked.
 */
public class PreviewExtras implements Serializable {
    public final String path;

    public PreviewExtras(String path) {
        this.path = path;
    }
}
