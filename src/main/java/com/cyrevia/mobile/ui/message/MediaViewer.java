/*
 * Starts MediaViewerActivity with only the contact id and message id as extras, so the activity
 * loads the message itself.
 */
package com.cyrevia.mobile.ui.message;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * Opens a media message full screen, growing out of the view that showed it when animated.
 */
public class MediaViewer {

    public void open(Activity activity, IMMessage message, View from, boolean animated) {
        Intent intent = new Intent(activity, MediaViewerActivity.class)
                .putExtra(MediaViewerActivity.EXTRA_CONTACT_ID, message.getContact().getContactId())
                .putExtra(MediaViewerActivity.EXTRA_MESSAGE_ID, message.getId());
        if (animated) {
            // The scale-up starts from the view's whole bounds: offset 0,0 and its full width and
            // height.
            activity.startActivity(intent, ActivityOptions.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
}
