/*
 * Each instance builds its own fade from transparent to opaque with a 300 ms duration. The null
 * constant lets callers clear a running animation.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Animations of the chat rows: a bound row's time fades in.
 */
public class MessageAnimations {
    /** No animation: a running one is cleared. */
    public static final Animation NO_ANIMATION = null;
    public final Animation timeAnimation = new AlphaAnimation(0, 1);

    public MessageAnimations() {
        timeAnimation.setDuration(300);
    }
}
