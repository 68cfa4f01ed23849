/*
 * Base for share sources: it stores the screen's activity and the MIME type, and each subclass
 * decides how share hands over the chosen SharingItem.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;

/**
 * What is shared, from which screen; share hands it to the chosen app.
 */
public abstract class ShareSource {
    private final Activity activity;
    private final String mimeType;

    protected ShareSource(Activity activity, String mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getMimeType() {
        return mimeType;
    }

    public abstract void share(SharingItem item);
}
