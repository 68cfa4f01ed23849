/*
 * A lazily created process-wide ShareContentLoader, so its recorded loads outlive single screens.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.Context;

/**
 * The bean of ShareContentLoader: one per process.
 */
public final class ShareContentLoader_ extends ShareContentLoader {
    private static ShareContentLoader_ instance_;

    /**
     * synchronized so two threads cannot create two instances; context is not used.
     */
    public static synchronized ShareContentLoader_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ShareContentLoader_();
        }
        return instance_;
    }

    public void initBean() {
    }
}
