/*
 * Adds a static intent builder for the fetch service; the builder targets this subclass, so its
 * intents start TelepushFetchService_.
 */
package com.cyrevia.mobile.bg;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * The push fetch service with its intent builder.
 */
public final class TelepushFetchService_ extends TelepushFetchService {
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Typed to itself so chained builder calls keep returning IntentBuilder_.
     */
    public static final class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, TelepushFetchService_.class);
        }
    }
}
