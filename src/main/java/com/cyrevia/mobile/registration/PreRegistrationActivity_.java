/*
 * Runs the screen shown before registration. init_ makes this instance's OnViewChangedNotifier
 * current, gets and initialises the presenter, calls ActivityHelper.setUp, runs the parent
 * onCreate and puts the previous notifier back. onCreate then sets the layout, which triggers
 * onViewChanged. That method builds a PreRegistrationView in code, gives it a ViewCallback for
 * this activity and adds it to the container frame. IntentBuilder picks the fragment, activity or
 * context that launches the screen.
 */
package com.cyrevia.mobile.registration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrevia.mobile.registration.views.PreRegistrationView;
import com.cyrevia.mobile.registration.views.PreRegistrationView_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.ActivityHelper;

public final class PreRegistrationActivity_ extends PreRegistrationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only while init_ runs, so the listener registered there belongs to this instance.
     * Each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle bundle)
    {
        // The previous notifier is saved and put back at the end of init_, so the global notifier
        // is left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        presenter = PreRegistrationPresenter_.getInstance_(this);
        ((PreRegistrationPresenter_)presenter).initBean();
        // Runs after the presenter is ready and before the parent's onCreate.
        ActivityHelper.setUp(this);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static IntentBuilder createIntentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        // Uses the same layout resource and container id as PostRegistrationActivity_.
        containerView = (FrameLayout)hasViews.findViewById(0x7f0f0270);
        // The view is built in code rather than inflated from the layout. Each call of
        // onViewChanged adds another instance to the container.
        PreRegistrationView view = PreRegistrationView_.build(this);
        // The callback is set before the view is attached, so it is in place from the moment the
        // view is shown.
        view.setCallback(new PreRegistrationActivity.ViewCallback(this));
        super.containerView.addView(view);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        init_(bundle);
        // Setting this layout fires the notifier, which calls onViewChanged to insert the view.
        setContentView(0x7f0300c7);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key handling for platforms older than API level 5.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        // The key event is always passed to the parent after the back-key check.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void setContentView(int layoutResId)
    {
        super.setContentView(layoutResId);
        // The notifier fires after the parent has set the view, so the container exists when
        // onViewChanged runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment nativeFragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public final void startForResult(int requestCode)
        {
            // The launcher is chosen in order: support fragment, native fragment, an Activity
            // context through ActivityCompat, then a plain Context without a result.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
                return;
            }
            if (nativeFragment != null)
            {
                // The options bundle reaches a native fragment only on API level 16 (Jelly Bean)
                // or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                    return;
                } else
                {
                    nativeFragment.startActivityForResult(intent, requestCode);
                    return;
                }
            }
            if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                context.startActivity(intent, lastOptions);
                return;
            } else
            {
                context.startActivity(intent);
                return;
            }
        }

        public IntentBuilder(Context context)
        {
            // The intent targets this subclass, so the presenter injection runs.
            super(context, PreRegistrationActivity_.class);
        }
    }

}
