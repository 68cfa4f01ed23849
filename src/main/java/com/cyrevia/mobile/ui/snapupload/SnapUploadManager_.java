/*
 * Supplies SnapUploadManager with its collaborators. getInstance_ makes the single instance around
 * the application context, and initBean, called after it, fills the inherited fields from each
 * collaborator's own getInstance.
 */
package com.cyrevia.mobile.ui.snapupload;

import android.content.Context;

import com.cyrevia.mobile.controller.ProfileController;
import com.cyrevia.mobile.controller.events.EventController;
import com.cyrevia.mobile.controller.message.MessageController;
import com.cyrevia.mobile.controller.message.MessageSender;
import com.cyrevia.mobile.controller.message.UploadController;
import com.cyrevia.mobile.controller.snap.SnapController;
import com.cyrevia.mobile.controller.thumbnail.ThumbnailCache;
import com.cyrevia.mobile.photoeditor.PreviewGenerator;

import ru.pelraro.instantmessanger.history.MessageStorage;

/**
 * The bean of SnapUploadManager: one per process; initBean sets its collaborators once.
 */
public final class SnapUploadManager_ extends SnapUploadManager {
    /**
     * Created on the first getInstance_ call and kept for the life of the process.
     */
    private static SnapUploadManager_ instance_;
    private final Context context_;
    private boolean initialized_;

    private SnapUploadManager_(Context context) {
        this.context_ = context;
    }

    /**
     * Only the first caller's context is used and later contexts are ignored;
     * getApplicationContext keeps the static field from holding an activity.
     */
    public static synchronized SnapUploadManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SnapUploadManager_(context.getApplicationContext());
        }
        return instance_;
    }

    public synchronized void initBean() {
        if (initialized_) {
            return;
        }
        // Set before the fields are filled; the method is synchronized, so a concurrent second
        // call waits and then returns without assigning anything again.
        initialized_ = true;
        this.snapController = SnapController.getInstance(context_);
        this.uploader = Uploader.getInstance(context_);
        this.messageController = MessageController.getInstance(context_);
        this.messageSender = MessageSender.getInstance(context_);
        this.eventController = EventController.getInstance(context_);
        this.messageStorage = MessageStorage.getInstance(context_);
        this.thumbnailCache = ThumbnailCache.getInstance(context_);
        this.profileController = ProfileController.getInstance(context_);
        this.previewGenerator = PreviewGenerator.getInstance(context_);
        this.uploadController = UploadController.getInstance(context_);
    }
}
