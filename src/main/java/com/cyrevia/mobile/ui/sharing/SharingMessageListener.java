/*
 * Keeps one lazily created listener and cancels the upload of a deleted media message.
 */
package com.cyrevia.mobile.ui.sharing;

import android.content.Context;

import com.cyrevia.mobile.ui.snapupload.SnapUploadManager;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.sharing.BaseMessage;
import ru.pelraro.instantmessanger.sharing.MediaMessage;

/**
 * Hears of shared media messages; a deleted one stops its upload.
 */
public class SharingMessageListener {
    private static SharingMessageListener instance;

    /**
     * synchronized so that two first calls can't create two instances.
     */
    public static synchronized SharingMessageListener getInstance(Context context) {
        if (instance == null) {
            instance = new SharingMessageListener();
        }
        return instance;
    }

    public void onMessageDeleted(BaseMessage message) {
        if (message instanceof MediaMessage) {
            SnapUploadManager uploads = AppComponents.snapUploadHelper;
            // The message is looked up in the upload manager's messageUploadCache, and whatever
            // that returns is passed to cancelUpload.
            uploads.cancelUpload(uploads.messageUploadCache.getIfPresent(message));
        }
    }
}
