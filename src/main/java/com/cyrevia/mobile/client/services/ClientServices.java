/*
 * Creates its single instance on the first getInstance, under a class lock so concurrent first
 * calls share it.
 */
package com.cyrevia.mobile.client.services;

import android.content.Context;

/**
 * Services the client offers; one per process.
 */
public class ClientServices {
    private static ClientServices instance;

    public static synchronized ClientServices getInstance(Context context) {
        if (instance == null) {
            instance = new ClientServices();
        }
        return instance;
    }
}
