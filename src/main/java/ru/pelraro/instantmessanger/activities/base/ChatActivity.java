/*
 * Gives every app screen a common base that turns away signed-out users, tracks which screen is on
 * top and hosts dialogs and progress for helpers. onCreate sets the volume stream and runs the
 * login gate; only when the gate passes does it call onCustomCreate, so subclass setup belongs
 * there. onResume and onPause keep App.topActivity and App.hasTopActivity in step with the visible
 * screen. Extra touch listeners are kept in a copy-on-write list and see each touch in
 * dispatchTouchEvent before the views do.
 */
package ru.pelraro.instantmessanger.activities.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.core.AppComponents;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.event.HasTopActivityEvent;
import ru.pelraro.instantmessanger.ui.base.DialogHost;
import ru.pelraro.permissions.PermissionType;

/**
 * Base of the app's activities: login gate, create hook, top-activity tracking, progress dialog,
 * permission requests and extra touch listeners. As a DialogHost it shows the dialogs and the
 * progress of its helpers.
 */
public class ChatActivity extends AppCompatActivity implements DialogHost {
    private final CopyOnWriteArrayList<View.OnTouchListener> touchListeners = new CopyOnWriteArrayList<>();
    private AlertDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the login gate, so even a screen that is about to close uses the stream its
        // subclass chose.
        setVolumeControlStream(getDefaultStreamType());
        if (requiresLogin() && !AppComponents.profileController.isLoggedIn()) {
            // A signed-out user is sent back to the app's launch screen, and this screen closes
            // without running onCustomCreate.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
            finish();
            return;
        }
        onCustomCreate(savedInstanceState);
    }

    public void onCustomCreate(Bundle savedInstanceState) {
    }

    /**
     * Returning false lets a screen open without a signed-in profile.
     */
    public boolean requiresLogin() {
        return true;
    }

    public boolean isTransparent() {
        return false;
    }

    /**
     * The audio stream the volume keys control on this screen.
     */
    public int getDefaultStreamType() {
        return AudioManager.USE_DEFAULT_STREAM_TYPE;
    }

    public boolean isShowingPreview() {
        return false;
    }

    public boolean isMicMuted() {
        return false;
    }

    public boolean isAudioOnly() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A transparent activity closes at once, so it never takes the top spot.
        if (!isTransparent()) {
            App app = App.getInstance();
            app.topActivity = this;
            // The event is posted only when hasTopActivity flips from false to true, not on every
            // resume or switch between screens.
            if (!app.hasTopActivity) {
                app.hasTopActivity = true;
                App.getEventBus().post(new HasTopActivityEvent(true));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check keeps a pause from clearing an entry another screen has already taken.
        if (App.getInstance().topActivity == this) {
            App.getInstance().clearTopActivity();
        }
    }

    public void showProgress(int textId) {
        // Only one progress dialog is held; an earlier one is dismissed first. It is not
        // cancelable, so only hideProgress removes it.
        hideProgress();
        progress = new AlertDialog.Builder(this).setMessage(textId).setCancelable(false).show();
    }

    @Override
    public void showProgress() {
        showProgress(R.string.inproggress_title);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    @Override
    public void hideProgress() {
        // Safe to call repeatedly or when nothing is shown.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * The context dialogs of this screen are built with.
     */
    public Context getDialogContext() {
        return this;
    }

    public void requestPermission(PermissionType type, String permission) {
        // The request code is the type's ordinal, so results map back to a PermissionType;
        // reordering that enum changes the codes.
        ActivityCompat.requestPermissions(this, new String[] {permission}, type.ordinal());
    }

    /** The listener sees every touch before the views; returning true consumes it. */
    public Subscription addOnTouchListener(final View.OnTouchListener listener) {
        touchListeners.add(listener);
        return new Subscription() {
            @Override
            public void unregister() {
                // The copy-on-write list lets a listener unregister while a touch is being
                // dispatched.
                touchListeners.remove(listener);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Listeners run in the order they were added and receive the decor view; the first to
        // return true stops the rest and the views.
        for (View.OnTouchListener listener : touchListeners) {
            if (listener.onTouch(getWindow().getDecorView(), event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
