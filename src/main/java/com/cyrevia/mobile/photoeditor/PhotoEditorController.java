/*
 * Lazily created process-wide bean with an empty init, plus two nested types: SwipeListener, which
 * BaseActivity implements to toggle its filter, and an empty abstract base for badge lists.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;

/**
 * The photo editor bean the gallery screen fetches (one per process), and the editor's swipe
 * listener and badge list types.
 */
public class PhotoEditorController {
    private static PhotoEditorController instance;

    public static synchronized PhotoEditorController getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoEditorController();
        }
        return instance;
    }

    public void init() {
    }

    /** Hears horizontal swipes over the editor. */
    public interface SwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }

    /** Base of a saved badge list. */
    public abstract static class BadgeListBase {
    }
}
