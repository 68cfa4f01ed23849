package ru.pelraro.util;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Watches the device orientation while enabled and tells when it turns between portrait and
 * landscape.
 */
public abstract class RotationHelper {
    private final OrientationEventListener listener;
    /**
     * Set once at construction from the display rotation, so every enable compares readings
     * against this starting orientation.
     */
    private final boolean landscape;

    public RotationHelper(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        landscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN)
                    return;
                // Folds the angle so that 0 and 180 both mean portrait and 90 and 270 both mean
                // landscape. A reading of 265 gives 85, which fires for a portrait start.
                int d = degrees % 180;
                // Near 90 degrees is landscape, near 0 portrait; angles in between keep the state.
                if (landscape ? d < 30 || d > 150 : d > 60 && d < 120) {
                    // The listener is disabled before the callback, so the callback fires at most
                    // once per enable.
                    disable();
                    onRotationChanged();
                }
            }
        };
    }

    protected abstract void onRotationChanged();

    public void enable() {
        listener.enable();
    }

    public void disable() {
        listener.disable();
    }
}
