/*
 * Maps each sound the app plays to the raw resource that SoundPlayer opens.
 */
package ru.pelraro.sound;

import ru.pelraro.R;

/**
 * Sounds the app plays, each with its raw resource.
 */
public enum SoundType {
    OUTGOING(R.raw.outgoing);

    public final int resId;

    SoundType(int resId) {
        this.resId = resId;
    }
}
