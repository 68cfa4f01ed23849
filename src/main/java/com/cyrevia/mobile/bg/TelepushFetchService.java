/*
 * Background intent service whose only handled action, CLEAR_CREDENTIALS, empties the private
 * "telepush" shared preferences; null intents and other actions do nothing.
 */
package com.cyrevia.mobile.bg;

import android.app.IntentService;
import android.content.Intent;

/**
 * Fetches pushed events in the background with the credentials it keeps; CLEAR_CREDENTIALS drops them.
 */
public class TelepushFetchService extends IntentService {
    static final String CLEAR_CREDENTIALS = "CLEAR_CREDENTIALS";

    public TelepushFetchService() {
        super("TelepushFetchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && CLEAR_CREDENTIALS.equals(intent.getAction())) {
            // apply writes asynchronously, so the cleared file may not be on disk yet when the
            // handler returns.
            getSharedPreferences("telepush", MODE_PRIVATE).edit().clear().apply();
        }
    }
}
