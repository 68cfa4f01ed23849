/*
 * Adds launch, view binding and click handling to the detail screen of BaseDetailActivity.
 * onCreate makes injectionHelper the current notifier, registers this activity, reads the launch
 * extras into inherited fields and then sets the content view. The overridden setContentView fires
 * the notifier, which calls onViewChanged to look up the image, counter and checkbox, attach the
 * click handlers and finally call afterViews. setIntent reloads the extras. The nested
 * IntentBuilder writes the same extra keys that loadExtras reads and starts this screen for a
 * result.
 */
package com.cyrevia.mobile.client.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrevia.mobile.widget.ZoomableImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.libverify.R;

public final class DetailViewActivity_ extends BaseDetailActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    /**
     * A field is copied only when its key is present, so a missing key keeps the field's current
     * value instead of resetting it. A null bundle leaves all three fields untouched.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("selected")) {
                this.selected = extras_.getBoolean("selected");
            }
            if (extras_.containsKey("selected_count")) {
                this.selectedCount = extras_.getInt("selected_count");
            }
            if (extras_.containsKey("data_item")) {
                this.dataItem = (DataItem) extras_.getParcelable("data_item");
            }
        }
    }

    /**
     * The builder keeps the support Fragment, so startForResult sends the request through that
     * fragment.
     */
    public static IntentBuilder builderForFragment(Fragment fragment_) {
        return new IntentBuilder(fragment_);
    }

    @Override
    public final void onViewChanged(HasViews hasViews_) {
        // A lookup returns null when the layout has no such id; only the send button, checkbox and
        // back button are null-checked before listeners are attached.
        this.imageView = (ZoomableImageView) hasViews_.findViewById(R.id.image);
        this.selectedCountView = (TextView) hasViews_.findViewById(R.id.selected_count);
        this.checkBox = (CheckBox) hasViews_.findViewById(R.id.checkbox);
        View view_ = hasViews_.findViewById(R.id.send_button);
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Sets send_item=true on the inherited resultIntent before finishing; the back
                    // button below finishes without adding this extra.
                    DetailViewActivity_.this.resultIntent.putExtra("send_item", true);
                    DetailViewActivity_.this.finish();
                }
            });
        }
        if (this.checkBox != null) {
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    DetailViewActivity_.this.onCheckBoxClicked();
                }
            });
        }
        // view_ is reused for the back button lookup after the send button has been wired.
        view_ = hasViews_.findViewById(R.id.back);
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    DetailViewActivity_.this.finish();
                }
            });
        }
        // afterViews runs last, once every field and listener above is in place.
        afterViews();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes injectionHelper current and registers this activity with it, so the
        // notifyViewChanged call in setContentView reaches onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are loaded before super.onCreate, so the fields are filled by the time the base
        // class's onCreate runs.
        loadExtras();
        super.onCreate(savedInstanceState);
        // Restores the previous notifier; injectionHelper keeps this activity as its listener.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged through the overridden setContentView
        // below.
        setContentView(2130903070);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Devices before API 5 don't route the back key to onBackPressed by themselves
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // After the manual onBackPressed the key event is still passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every setContentView overload notifies only after the view is set, so findViewById in
     * onViewChanged searches the new hierarchy.
     */
    @Override
    public final void setContentView(int layoutResID) {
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
        // Re-reads extras from the new intent; keys it lacks keep their earlier values.
        super.setIntent(newIntent);
        loadExtras();
    }

    /**
     * Builder methods store extras under the keys loadExtras reads and return this builder for
     * chaining.
     */
    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder(Fragment fragment) {
            // The fragment's host activity becomes the Intent's context, and the fragment is kept
            // so startForResult routes the request through it.
            super(fragment.getActivity(), DetailViewActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        public final IntentBuilder selected(boolean selected) {
            return super.extra("selected", selected);
        }

        @Override
        public final void startForResult(int requestCode) {
            // Targets are tried in order: support fragment, framework fragment, an Activity
            // context, then a plain context, and the first match returns. lastOptions is passed on
            // the framework-fragment path on API 16+, on the Activity path and on the
            // plain-context path on API 16+; the support-fragment path drops it.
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
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                return;
            }
            // A context that is not an Activity has no startActivityForResult here, so requestCode
            // is dropped and no result comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, lastOptions);
                return;
            }
            context.startActivity(intent);
        }

        public final IntentBuilder selectedCount(int selectedCount) {
            return super.extra("selected_count", selectedCount);
        }
    }
}
