/*
 * Wires a FullscreenVideoItemView to its collaborators and child views through the
 * org.androidannotations view-change API. Both constructors call init_, which fetches shared
 * collaborators with their getInstance calls, initializes them and registers this view as listener
 * on its own notifier. onFinishInflate inflates the layout once and fires the notifier, so
 * onViewChanged binds the progress and preview views, attaches the click handler and builds the
 * image holder. Code outside the class must create instances through build, because the
 * one-argument constructor is private and build is what triggers onFinishInflate.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyrevia.mobile.ui.thumbnail.MessageThumbnailLoader;
import com.cyrevia.mobile.widget.LoadingProgressView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullscreenVideoItemView_ extends FullscreenVideoItemView
    implements OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against a second inflation: build calls onFinishInflate directly, and any later call
     * must not add the children or rebind the fields again.
     */
    private boolean alreadyInflated_ = false;

    private FullscreenVideoItemView_(Context context) {
        super(context);
        init_();
    }

    public FullscreenVideoItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FullscreenVideoItemView build(Context context) {
        FullscreenVideoItemView_ instance = new FullscreenVideoItemView_(context);
        // Called here so the layout exists and onViewChanged has filled the fields before the
        // caller gets the instance.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            // Inflates the layout resource with this view as parent; the fields read in
            // onViewChanged can only be found after this.
            inflate(getContext(), 2130903100, this);
            // The notifier calls each registered listener, here this view, passing findViewById as
            // the lookup used in onViewChanged.
            this.onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the next call register this view with it, and
        // restoring the previous one afterwards leaves any notifier already in place unchanged for
        // its own owner.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.snapUploader = com.cyrevia.mobile.ui.snapupload.SnapUploadManager_.getInstance_(getContext());
        this.thumbnailLoader = MessageThumbnailLoader.getInstance(getContext());
        this.snapManager = com.cyrevia.mobile.controller.snap.SnapController.getInstance(getContext());
        this.mediaController = com.cyrevia.mobile.controller.content.MediaController.getInstance(getContext());
        ((com.cyrevia.mobile.ui.snapupload.SnapUploadManager_) this.snapUploader).initBean();
        this.thumbnailLoader.init();
        this.snapManager.init();
        this.mediaController.init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Either lookup yields null if the inflated layout lacks that id, which is why the click
        // listener is attached only after a null check.
        this.progressView = (LoadingProgressView) hasViews.findViewById(2131689697);
        this.previewView = (ImageView) hasViews.findViewById(2131689756);
        if (this.progressView != null) {
            this.progressView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FullscreenVideoItemView_.this.onProgressViewClick();
                }
            });
        }
        // The holder starts INVISIBLE, and its listener routes image change, progress and failure
        // to showImage, showProgress and showError.
        this.imageHolder = ImageHolder.create(this);
        this.imageHolder.getView().setVisibility(View.INVISIBLE);
        this.imageHolder.setMeasureStrategy(new FullscreenMeasureStrategy());
        this.imageHolder.setListener(new AbstractImageLoader.AbstractImageLoaderListener() {
            public void onImageChanged(String url, Drawable oldImage, Drawable newImage, View view) {
                FullscreenVideoItemView_.this.showImage();
            }

            public void onImageProgress(int total, int current, View view) {
                FullscreenVideoItemView_.this.showProgress(total, current);
            }

            public void onImageLoadFailed(String url, Drawable errorImage, View view) {
                FullscreenVideoItemView_.this.showError();
            }
        });
    }
}
