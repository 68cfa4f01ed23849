/*
 * getInstance lazily creates the one shared instance under the class lock and ignores its context;
 * init has an empty body.
 */
package com.cyrevia.mobile.photoeditor.stickerpipe;

import android.content.Context;

/**
 * The sticker pipe bean the gallery screen fetches: one per process.
 */
public class StickerPipeController {
    private static StickerPipeController instance;

    public static synchronized StickerPipeController getInstance(Context context) {
        if (instance == null) {
            instance = new StickerPipeController();
        }
        return instance;
    }

    public void init() {
    }
}
