/*
 * Single per-process CallController on the application context; the first getInstance call also
 * runs init, which puts a CallCountController into AppComponents unless one is already there.
 */
package com.cyrevia.mobile.controller.call;

import android.content.Context;

import com.cyrevia.mobile.controller.calls.CallCountController;

import ru.pelraro.core.AppComponents;

/**
 * The calls controller: one per process; it sets up the call count kept after calls.
 */
public class CallController {
    private static CallController instance;

    private final Context context;

    private CallController(Context context) {
        this.context = context;
    }

    public static synchronized CallController getInstance(Context context) {
        if (instance == null) {
            instance = new CallController(context.getApplicationContext());
            instance.init();
        }
        return instance;
    }

    /**
     * Repeated calls are harmless: the null check keeps an existing controller, whoever created
     * it.
     */
    public synchronized void init() {
        if (AppComponents.callCountController == null) {
            AppComponents.callCountController = new CallCountController(context);
        }
    }
}
