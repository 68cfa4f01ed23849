/*
 * Holds server-tuned values in a private preferences file named "remote", which refresh wipes.
 */
package ru.pelraro.remote;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the server sends to tune the client, kept in the "remote" preferences.
 */
public class RemoteClient {
    private final SharedPreferences values;

    RemoteClient(Context context) {
        this.values = context.getSharedPreferences("remote", Context.MODE_PRIVATE);
    }

    /**
     * Drops the kept values, so defaults hold until the server sends new ones.
     */
    public void refresh() {
        // apply empties the in-memory values at once and writes to disk in the background.
        values.edit().clear().apply();
    }
}
