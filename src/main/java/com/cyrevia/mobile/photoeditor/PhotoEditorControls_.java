/*
 * A control bar that inflates its own layout once and turns each editing button press into a
 * BaseControls.Action event. Each constructor registers this view on its own notifier.
 * onFinishInflate inflates the layout into this view and fires that notifier, which calls
 * onViewChanged to look up seven ImageButtons and attach click listeners. Every click goes to
 * listeners.notifier().onControlClicked with this view as the source and the Action that matches
 * the button.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.libverify.R;

public final class PhotoEditorControls_
    extends BaseControls
    implements OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated into this view at most once, even if the
     * callback runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PhotoEditorControls_(Context context) {
        super(context);
        init_();
    }

    public PhotoEditorControls_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // The notifier is swapped in only for the registration call and then restored. This ties
        // the listener to this view's own notifier rather than to whichever notifier happened to
        // be current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The inflated children are added with this view as their parent. The notifier then
            // passes the views field to onViewChanged, which binds the button fields from it.
            inflate(getContext(), 2130903231, this);
            onViewChangedNotifier_.notifyViewChanged(views);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through hasViews. A button whose id is not found stays null and gets no
        // click listener below.
        undoButton = ((ImageButton) hasViews.findViewById(2131689628));
        cropButton = ((ImageButton) hasViews.findViewById(2131690069));
        rotateButton = ((ImageButton) hasViews.findViewById(2131690071));
        filterButton = ((ImageButton) hasViews.findViewById(2131690068));
        // textButton is found through R.id.text, while the other buttons use numeric ids.
        textButton = ((ImageButton) hasViews.findViewById(R.id.text));
        stickerButton = ((ImageButton) hasViews.findViewById(2131690070));
        paintButton = ((ImageButton) hasViews.findViewById(2131690067));
        // Each null-checked branch routes one button to one Action: sticker, crop, filter, paint,
        // text, rotate and undo map to STICKER, CROP, FILTER, PAINT, TEXT, ROTATE and UNDO. Every
        // click passes this control as the source.
        if (stickerButton!= null) {
            stickerButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.STICKER);
                }
            });
        }
        if (cropButton!= null) {
            cropButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.CROP);
                }
            });
        }
        if (filterButton!= null) {
            filterButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.FILTER);
                }
            });
        }
        if (paintButton!= null) {
            paintButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.PAINT);
                }
            });
        }
        if (textButton!= null) {
            textButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.TEXT);
                }
            });
        }
        if (rotateButton!= null) {
            rotateButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.ROTATE);
                }
            });
        }
        if (undoButton!= null) {
            undoButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoEditorControls_.this.listeners.notifier().onControlClicked(PhotoEditorControls_.this, BaseControls.Action.UNDO);
                }
            });
        }
    }

}
