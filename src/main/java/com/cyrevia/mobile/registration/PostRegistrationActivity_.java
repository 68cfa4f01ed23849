/*
 * Runs the screen shown after registration. init_ makes this instance's OnViewChangedNotifier
 * current, gets and initialises the profile, account, invite and account-flow controllers, runs
 * the parent onCreate and puts the previous notifier back. Setting the layout then reaches
 * onViewChanged, which finds the two frames and subscribes the activity to account changes and
 * AccountFlowEvent events. Those subscriptions are kept in the parent's subscriptions holder. On
 * tablets, the background frame is styled by RegistrationActivity.setupBackground. IntentBuilder
 * starts the activity from a fragment, an activity or a plain context.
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

import com.cyrevia.mobile.client.invite.InviteController_;
import com.cyrevia.mobile.client.util.EventListeners;
import com.cyrevia.mobile.controller.ProfileController_;
import com.cyrevia.mobile.controller.account.flow.AccountFlowController_;
import com.cyrevia.mobile.controller.account.flow.AccountFlowEvent;
import com.cyrevia.mobile.controller.account.AccountController_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.AndroidUtils;

public final class PostRegistrationActivity_ extends PostRegistrationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only during init_, so the listener registered there attaches to this instance. Every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle bundle)
    {
        // The previous notifier is kept and put back at the end of init_, so the global notifier
        // is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All four controllers are assigned before any initBean call. They are then initialised in
        // the same order, and all of this happens before super.onCreate.
        profileController = ProfileController_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
        inviteController = InviteController_.getInstance_(this);
        accountFlowController = AccountFlowController_.getInstance_(this);
        ((ProfileController_)profileController).initBean();
        ((AccountController_)accountController).initBean();
        ((InviteController_)inviteController).initBean();
        ((AccountFlowController_)accountFlowController).initBean();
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
        // Both frames are looked up first, because the tablet step below uses backgroundView.
        backgroundView = (FrameLayout)hasViews.findViewById(0x7f0f026f);
        containerView = (FrameLayout)hasViews.findViewById(0x7f0f0270);
        // add can be chained, so both subscriptions go into the same holder. AccountListener
        // receives account updates. EventListeners.forEvent passes only AccountFlowEvent instances
        // to FlowEventHandler. Each setContentView call runs this method again and adds another
        // pair of subscriptions.
        super.subscriptions.add(super.accountController.subscribe(new PostRegistrationActivity.AccountListener(this))).add(super.accountFlowController.subscribe(this, EventListeners.forEvent(AccountFlowEvent.class, new PostRegistrationActivity.FlowEventHandler(this))));
        // Only devices that AndroidUtils reports as tablets get the shared registration
        // background.
        if (AndroidUtils.isTabletDevice(this))
        {
            RegistrationActivity.setupBackground(super.backgroundView);
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        // init_ wires the notifier and the controllers and runs super.onCreate before any layout
        // is set.
        init_(bundle);
        // Setting this layout fires the notifier, which leads to onViewChanged, where the
        // subscriptions are made.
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
        // The key event goes on to the parent whether or not onBackPressed ran.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void setContentView(int layoutResId)
    {
        super.setContentView(layoutResId);
        // The notifier fires after the parent has set the view, so onViewChanged can find the
        // frames.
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
            // context, then a plain Context. The first one present is used.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
                return;
            }
            if (nativeFragment != null)
            {
                // Fragments take an options bundle only from API level 16 (Jelly Bean); before
                // that, lastOptions is dropped.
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
            // A plain Context returns no result, so requestCode is ignored on this path.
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
            // The intent targets this subclass, so the controller injection in init_ runs.
            super(context, PostRegistrationActivity_.class);
        }
    }

}
