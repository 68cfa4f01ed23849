/*
 * Lazily creates the single FileController on the first getInstance call under the class lock;
 * later calls return that instance.
 */
package com.cyrevia.mobile.controller.content;

import android.content.Context;

/**
 * Files sent and received; one per process.
 */
public class FileController {
    private static FileController instance;

    public static synchronized FileController getInstance(Context context) {
        if (instance == null) {
            instance = new FileController();
        }
        return instance;
    }
}
