/*
 * Picks white or dark gray text from one flag fixed at construction.
 */
package com.cyrevia.mobile.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * The color of text drawn straight on the chat background (dates, names, times): light over a
 * chosen background, dark over the plain one.
 */
public class TextColorProvider {
    /**
     * Fixed for the provider's life, so a change of background needs a new provider.
     */
    private final boolean customBackground;

    public TextColorProvider(boolean customBackground) {
        this.customBackground = customBackground;
    }

    public int getTextColor(Context context) {
        return customBackground ? Color.WHITE : Color.DKGRAY;
    }
}
