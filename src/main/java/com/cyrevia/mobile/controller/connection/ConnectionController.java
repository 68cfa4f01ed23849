/*
 * Lazily creates the single ConnectionController on the first getInstance call under the class
 * lock; later calls return that instance and ignore their context.
 */
package com.cyrevia.mobile.controller.connection;

import android.content.Context;

/**
 * The profile's connection to the server; one per process.
 */
public class ConnectionController {
    private static ConnectionController instance;

    public static synchronized ConnectionController getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionController();
        }
        return instance;
    }
}
