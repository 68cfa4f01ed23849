/*
 * Process-wide MaskController subclass, created on the first getInstance_ call with the
 * application context, so the context passed in by the caller is not the one held. initBean has to
 * run before the settings or the location source are used. It creates both only once, and its null
 * check plus synchronization keep repeated or racing calls from creating them again.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;

import ru.pelraro.location.LocationProvider;

/**
 * The MaskController bean: one per process, given its context, settings and location source.
 */
public final class MaskController_ extends MaskController {
    private static MaskController_ instance_;

    private MaskController_(Context context) {
        this.context = context;
    }

    public static synchronized MaskController_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MaskController_(context.getApplicationContext());
        }
        return instance_;
    }

    public synchronized void initBean() {
        if (settingsHolder == null) {
            settingsHolder = new SettingsHolder(context);
            locationSource = new LocationProvider(context);
        }
    }
}
