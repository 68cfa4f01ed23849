/*
 * Shows one video message across the screen. bind puts the thumbnail in previewView and starts a
 * full-size load into imageHolder, whose view stays hidden until showImage swaps the two.
 * showProgress passes load progress to the optional progressView, and showError goes back to the
 * thumbnail. onProgressViewClick hands the video's URL to another app. The message field lets a
 * late thumbnail callback be dropped after the view is rebound.
 */
package com.cyrevia.mobile.ui.message;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrevia.mobile.controller.content.MediaController;
import com.cyrevia.mobile.controller.snap.SnapController;
import com.cyrevia.mobile.ui.snapupload.SnapUploadManager;
import com.cyrevia.mobile.ui.thumbnail.MediaThumbnail;
import com.cyrevia.mobile.ui.thumbnail.MessageThumbnailLoader;
import com.cyrevia.mobile.ui.thumbnail.ThumbnailSize;
import com.cyrevia.mobile.widget.LoadingProgressView;

import java.io.File;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.sharing.BaseMessage;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.util.Logger;

/**
 * A video message full screen: its thumbnail until its frame has loaded at full size; the
 * progress view shows the load and a tap on it plays the video.
 */
public abstract class FullscreenVideoItemView extends FrameLayout {
    /**
     * These fields are set from outside this class. bind uses thumbnailLoader, previewView and
     * imageHolder, so those must be assigned before the first bind; progressView may stay null.
     */
    SnapUploadManager snapUploader;
    MessageThumbnailLoader thumbnailLoader;
    SnapController snapManager;
    MediaController mediaController;
    LoadingProgressView progressView;
    ImageView previewView;
    ImageHolder imageHolder;
    /**
     * The message last bound. The thumbnail callback compares it by identity, and a tap on the
     * progress view reads it.
     */
    private IMMessage message;

    FullscreenVideoItemView(Context context) {
        super(context);
    }

    FullscreenVideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(final IMMessage message) {
        this.message = message;
        previewView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE, so the holder keeps its place in the layout while the new
        // image loads.
        imageHolder.getView().setVisibility(INVISIBLE);
        thumbnailLoader.loadThumbnail(message, new MediaThumbnail.Callback<MediaThumbnail.BitmapThumbnail>() {
            @Override
            public ThumbnailSize getSize() {
                return ThumbnailSize.MAX_THUMBNAIL;
            }

            @Override
            public void onLoaded(MediaThumbnail.Thumbnail thumbnail, ThumbnailSize size) {
                // The callback may arrive after the view has been bound to another message; the
                // identity check drops a thumbnail meant for the old one.
                if (FullscreenVideoItemView.this.message == message) {
                    previewView.setImageBitmap(((MediaThumbnail.BitmapThumbnail) thumbnail).bitmap);
                }
            }
        });
        // A local preview file is used when its path is non-empty and the file exists. Otherwise
        // the original URL is loaded, for example when previewPath is null or the file has been
        // removed.
        String preview = message instanceof MediaMessage ? ((MediaMessage) message).meta.previewPath : null;
        imageHolder.load(!TextUtils.isEmpty(preview) && new File(preview).exists() ? preview : message.getOriginalUrl());
    }

    /** Plays the video in a player of the device. */
    void onProgressViewClick() {
        if (message == null || message.getOriginalUrl() == null) {
            return;
        }
        String mime = message instanceof BaseMessage ? ((BaseMessage) message).getMimeType() : null;
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(message.getOriginalUrl()), mime == null ? "video/*" : mime);
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the view's context is not an
            // Activity.
            getContext().startActivity(play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.log("No player for {}", message.getOriginalUrl());
        }
    }

    void showImage() {
        imageHolder.getView().setVisibility(VISIBLE);
        previewView.setVisibility(INVISIBLE);
    }

    void showProgress(int total, int current) {
        if (progressView != null) {
            // The progress view takes current before total, the reverse of this method's
            // parameters.
            progressView.setProgress(current, total);
        }
    }

    /** The thumbnail stays. */
    void showError() {
        imageHolder.getView().setVisibility(INVISIBLE);
        previewView.setVisibility(VISIBLE);
    }
}
