/*
 * Logs each upload start; it keeps no state, and getInstance ignores the context.
 */
package com.cyrevia.mobile.controller.message;

import android.content.Context;

import ru.pelraro.util.Logger;

/**
 * Hears about media uploads; one per process.
 */
public class UploadController {
    private static UploadController instance;

    public static synchronized UploadController getInstance(Context context) {
        if (instance == null) {
            instance = new UploadController();
        }
        return instance;
    }

    public void notifyUploadStarted() {
        Logger.log("Upload started");
    }
}
