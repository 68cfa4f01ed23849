package pl.droidsonroids.gif;

import android.content.Context;

/**
 * Stand-in for android-gif-drawable's LibraryLoader (its AAR needs relinker, which is not served):
 * keeps the context the native library would be loaded with.
 */
public final class LibraryLoader {
    private static Context context;

    private LibraryLoader() {
    }

    public static void initialize(Context context) {
        LibraryLoader.context = context;
    }
}
