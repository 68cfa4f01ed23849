/*
 * Opens the preferences file named masks once at construction and keeps it in a final field for
 * the mask code.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;

/**
 * Holds the masks preferences file.
 */
public class SettingsHolder {
    public final MaskPreferences prefs;

    public SettingsHolder(Context context) {
        prefs = new MaskPreferences(context, "masks");
    }
}
