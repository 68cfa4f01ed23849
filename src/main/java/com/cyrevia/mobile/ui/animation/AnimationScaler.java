/*
 * getValue divides elapsed by duration, clamps the result to 0..1 and interpolates. With duration
 * 200, from 0 and to 1, elapsed 50 gives 0.25 and elapsed 300 gives 1.
 */
package com.cyrevia.mobile.ui.animation;

/**
 * Maps elapsed time over a duration linearly onto a value range, clamped at the ends.
 */
public class AnimationScaler {
    private final float duration;
    private final float from;
    private final float to;

    public AnimationScaler(float duration, float from, float to) {
        this.duration = duration;
        this.from = from;
        this.to = to;
    }

    public float getValue(float elapsed) {
        float fraction = Math.max(0f, Math.min(1f, elapsed / duration));
        return from + (to - from) * fraction;
    }
}
