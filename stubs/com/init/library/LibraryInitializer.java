package com.init.library;

import android.content.Context;

/**
 * Stand-in for the com.init.library SDK (not available): init does nothing.
 */
public final class LibraryInitializer {
    public void init(Context context) {
    }

    public static final class Holder {
        public static final LibraryInitializer INSTANCE = new LibraryInitializer();
    }
}
