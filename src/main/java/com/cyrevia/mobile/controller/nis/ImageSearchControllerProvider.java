/*
 * Hands out one lazily created ImageSearchController for the whole process; the getter is
 * synchronized so racing first calls share a single instance, and the context goes unused.
 */
package com.cyrevia.mobile.controller.nis;

import android.content.Context;

/**
 * The one image search controller of the process.
 */
public final class ImageSearchControllerProvider {
    private static ImageSearchController controller;

    private ImageSearchControllerProvider() {
    }

    public static synchronized ImageSearchController get(Context context) {
        if (controller == null) {
            controller = new ImageSearchController();
        }
        return controller;
    }
}
