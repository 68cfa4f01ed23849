/*
 * Sets up the gallery screen on top of BaseGalleryActivity. onCreate makes injectionHelper the
 * current notifier, creates a GalleryHelper, fetches five controllers and initialises them. It
 * then reads the launch extras, calls afterInject and only then runs super.onCreate. Whenever
 * setContentView is called on this activity, the notifier fires onViewChanged, which binds the
 * pager and calls afterViews. setIntent reloads the extras, and the nested IntentBuilder writes
 * the same extra keys that loadExtras reads and starts the screen for a result.
 */
package com.cyrevia.mobile.client.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevia.mobile.camera.CameraController;
import com.cyrevia.mobile.controller.AppController;
import com.cyrevia.mobile.masks.MaskController_;
import com.cyrevia.mobile.photoeditor.PhotoEditorController;
import com.cyrevia.mobile.photoeditor.stickerpipe.StickerPipeController;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.libverify.R;
import ru.pelraro.widget.LockableRtlViewPager;

public final class GalleryActivity_ extends BaseGalleryActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    /**
     * A field changes only if its key is in the bundle. Absent keys keep the field's current
     * value, so a later setIntent whose intent carries only some keys updates just those fields.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("forceFront")) {
                this.forceFront = extras_.getBoolean("forceFront");
            }
            if (extras_.containsKey("extraFrom")) {
                this.extraFrom = extras_.getString("extraFrom");
            }
            if (extras_.containsKey("onlyImages")) {
                this.onlyImages = extras_.getBoolean("onlyImages");
            }
            if (extras_.containsKey("extraGalleryStart")) {
                this.extraGalleryStart = extras_.getBoolean("extraGalleryStart");
            }
            if (extras_.containsKey("maxGalleryPhoto")) {
                this.maxGalleryPhoto = extras_.getInt("maxGalleryPhoto");
            }
            if (extras_.containsKey("pickMode")) {
                this.pickMode = extras_.getInt("pickMode");
            }
            if (extras_.containsKey("extraCameraStart")) {
                this.extraCameraStart = extras_.getBoolean("extraCameraStart");
            }
            if (extras_.containsKey("recipient")) {
                this.recipient = extras_.getString("recipient");
            }
        }
    }

    /**
     * With a plain Context both fragment fields stay null, so startForResult falls through to the
     * context branches.
     */
    public static IntentBuilder builderForContext(Context context_) {
        return new IntentBuilder(context_);
    }

    /**
     * With a support Fragment, startForResult sends the request through that fragment.
     */
    public static IntentBuilder builderForFragment(Fragment fragment_) {
        return new IntentBuilder(fragment_);
    }

    @Override
    public final void onViewChanged(HasViews hasViews_) {
        // The pager is bound before afterViews so afterViews can use it; a layout without this id
        // leaves it null.
        this.viewPager = (LockableRtlViewPager) hasViews_.findViewById(R.id.pager);
        afterViews();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // injectionHelper is made current first, so registerOnViewChangedListener below attaches
        // this activity to it and not to the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        this.galleryHelper = new GalleryHelper(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All five instances are fetched first and initialised afterwards in the same order;
        // masksController is set up with initBean instead of init.
        this.photoEditor = PhotoEditorController.getInstance(this);
        this.cameraController = CameraController.getInstance(this);
        this.controller = AppController.getInstance(this);
        this.stickerPipeController = StickerPipeController.getInstance(this);
        this.masksController = MaskController_.getInstance_(this);
        this.photoEditor.init();
        this.cameraController.init();
        this.controller.init();
        this.stickerPipeController.init();
        this.masksController.initBean();
        // Extras and afterInject follow the controller setup, so afterInject sees both the
        // controllers and the launch options; both steps finish before super.onCreate.
        loadExtras();
        afterInject();
        super.onCreate(savedInstanceState);
        // No layout is set here, so onViewChanged runs only when some caller invokes
        // setContentView on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Devices before API 5 don't route the back key to onBackPressed by themselves
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // After the manual onBackPressed the key event still reaches the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Each overload notifies after the view is attached, so the pager lookup in onViewChanged
        // searches the new hierarchy.
        super.setContentView(layoutResID);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public final void setIntent(Intent newIntent) {
        // Re-reads extras from the replacement intent; keys missing from it keep their old values.
        super.setIntent(newIntent);
        loadExtras();
    }

    /**
     * Most setters write fixed values: forceFront, onlyImages, extraGalleryStart and
     * extraCameraStart store true, maxGalleryPhoto stores 1 and pickMode stores 101. Only
     * extraFrom and recipient take a value from the caller, and every setter returns this builder
     * for chaining.
     */
    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, GalleryActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), GalleryActivity_.class);
            // The fragment's host activity supplies the context, and the fragment is kept so the
            // result is routed back to it.
            this.fragmentSupport_ = fragment;
        }

        public final IntentBuilder forceFront() {
            return super.extra("forceFront", true);
        }

        public final IntentBuilder onlyImages() {
            return super.extra("onlyImages", true);
        }

        public final IntentBuilder extraGalleryStart() {
            return super.extra("extraGalleryStart", true);
        }

        public final IntentBuilder maxGalleryPhoto() {
            return super.extra("maxGalleryPhoto", 1);
        }

        public final IntentBuilder pickMode() {
            return super.extra("pickMode", 101);
        }

        public final IntentBuilder extraCameraStart() {
            return super.extra("extraCameraStart", true);
        }

        public final IntentBuilder extraFrom(String extraFrom) {
            return super.extra("extraFrom", extraFrom);
        }

        public final IntentBuilder recipient(String recipient) {
            return super.extra("recipient", recipient);
        }

        @Override
        public final void startForResult(int requestCode) {
            // Targets are tried in order: support fragment, framework fragment, an Activity
            // context, then a plain context, and the first match returns; the support-fragment
            // path does not pass lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
                return;
            }
            if (fragment_ != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    return;
                }
                fragment_.startActivityForResult(intent, requestCode);
                return;
            }
            // ActivityCompat starts for a result from the Activity and carries lastOptions along.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                return;
            }
            // A non-Activity context can only start the activity, so requestCode is dropped and no
            // result comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, lastOptions);
                return;
            }
            context.startActivity(intent);
        }
    }
}
