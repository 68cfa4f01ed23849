/*
 * Reads the launch extras previewExtras and recipientId into fields before the base onCreate runs,
 * then sets its layout. While super.onCreate runs, this activity's notifier is installed as the
 * current one. Every setContentView variant fires that notifier, so listeners registered during
 * that window can bind their views once content exists.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevia.mobile.camera.preview.PreviewExtras;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoEditorActivity_
    extends BaseActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so only registrations made
        // during these calls attach to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        loadExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(2130903074);
    }

    private void loadExtras() {
        // A missing bundle or a missing key leaves the matching field as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("previewExtras")) {
                previewExtras = ((PreviewExtras) extras_.getSerializable("previewExtras"));
            }
            if (extras_.containsKey("recipientId")) {
                recipientId = extras_.getString("recipientId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent reloads the extras, so the fields follow the newest intent.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level ECLAIR, the first back key press (repeat count 0) calls onBackPressed.
        // The event still continues to super.onKeyDown either way.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
