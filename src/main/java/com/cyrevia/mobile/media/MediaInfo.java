/*
 * Defaults of 0, false and null describe an unedited photo; BaseActivity changes these fields in
 * place and redraws its preview from them.
 */
package com.cyrevia.mobile.media;

import java.io.Serializable;

/**
 * The edits made to a photo: rotation in degrees, square crop, black-and-white filter and the
 * PNG of the editor's drawn layers (null when none).
 */
public class MediaInfo implements Serializable {
    public int rotation;
    public boolean squareCrop;
    public boolean grayscale;
    public String overlayPath;
}
