/*
 * Creates the single ContentCache lazily on the first call, under the class lock, and stores the
 * application context. Later calls ignore their context argument.
 */
package ru.pelraro.util;

import android.content.Context;

/**
 * Hands out the process's one ContentCache.
 */
public final class FileCaches {
    private static ContentCache cache;

    public static synchronized ContentCache get(Context context) {
        if (cache == null) {
            cache = new ContentCache();
            cache.context = context.getApplicationContext();
        }
        return cache;
    }
}
