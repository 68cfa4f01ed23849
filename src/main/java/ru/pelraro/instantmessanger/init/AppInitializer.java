/*
 * Runs start-up work that depends on resources and locale; init only prepares the date formats
 * through AndroidUtils.
 */
package ru.pelraro.instantmessanger.init;

import ru.pelraro.util.AndroidUtils;

/**
 * Start-up steps that need the resources and the locale: the date formats.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        AndroidUtils.initDateFormats();
    }
}
