/*
 * Lazily creates the single ProtoController on the first getInstance call; synchronization keeps
 * racing first calls on one instance, and the context is ignored.
 */
package com.cyrevia.mobile.controller.proto;

import android.content.Context;

/**
 * The protocol layer of the profiles; one per process.
 */
public class ProtoController {
    private static ProtoController instance;

    public static synchronized ProtoController getInstance(Context context) {
        if (instance == null) {
            instance = new ProtoController();
        }
        return instance;
    }
}
