/*
 * The only way outside the package to make a RemoteClient. It passes the application context, so
 * no activity is held.
 */
package ru.pelraro.remote;

import android.content.Context;

/**
 * Creates the remote settings client.
 */
public final class RemoteClientFactory {
    private RemoteClientFactory() {
    }

    public static RemoteClient create(Context context) {
        return new RemoteClient(context.getApplicationContext());
    }
}
