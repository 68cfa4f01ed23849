/*
 * Callback for one image load. The default onLoaded and onFailed forward to onAvatarLoaded and
 * useDefaultAvatar, so a listener that overrides only the avatar methods still gets both outcomes.
 * Overriding onLoaded or onFailed replaces that forwarding.
 */
package ru.pelraro.instantmessanger.imageloading;

import android.graphics.Bitmap;

/**
 * Told on the main thread how a load goes. The avatar names are the same events under the names
 * avatar loads use.
 */
public interface ImageLoadListener {
    default void onStarted() {
    }

    default void onLoaded(Bitmap bitmap, boolean fromCache) {
        onAvatarLoaded(bitmap, fromCache);
    }

    default void onFailed() {
        useDefaultAvatar();
    }

    default void onAvatarLoaded(Bitmap bitmap, boolean fromCache) {
    }

    default void useDefaultAvatar() {
    }
}
