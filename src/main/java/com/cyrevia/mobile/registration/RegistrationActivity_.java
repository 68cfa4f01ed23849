/*
 * Runs the registration flow screen. Its constructor makes a Handler on the main looper. init_
 * gets and initialises the registration and user controllers, reads the countryCode, type and
 * phoneNumber extras and runs the parent onCreate, with this instance's OnViewChangedNotifier
 * current throughout. After the layout is set, onViewChanged finds the frames and calls done at
 * once for a Registration step with no active flow. Otherwise it starts or configures the flow for
 * the step type, unless the step was already handled, and then shows the current step.
 * showLoading, hideLoading, showRetry, done and onVerificationFailed run directly on the main
 * thread and are posted to it from other threads; onStepCompleted is always posted.
 */
package com.cyrevia.mobile.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrevia.mobile.controller.account.flow.RegistrationController;
import com.cyrevia.mobile.controller.account.flow.RegistrationController_;
import com.cyrevia.mobile.controller.user.state.UserController_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.libverify.api.VerificationApi;
import ru.pelraro.util.AndroidUtils;

public final class RegistrationActivity_ extends RegistrationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bound to the main looper at construction, so every Runnable posted through it runs on the UI
     * thread, whichever thread made the call.
     */
    private Handler mainHandler;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegistrationActivity_()
    {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void init_(Bundle bundle)
    {
        // The previous notifier is saved and put back at the end of init_, so the global notifier
        // is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        registrationController = RegistrationController_.getInstance_(this);
        userController = UserController_.getInstance_(this);
        ((RegistrationController_)registrationController).initBean();
        ((UserController_)userController).initBean();
        // Extras are read before super.onCreate, so stepType, countryCode and phoneNumber are set
        // when the parent's onCreate runs.
        readExtras();
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Each of the three keys is read on its own. An absent key leaves its field unchanged, so a
     * new intent without "type" keeps the previous stepType.
     */
    private void readExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("countryCode"))
            {
                countryCode = bundle.getString("countryCode");
            }
            if (bundle.containsKey("type"))
            {
                // The value must be a RegistrationActivity.Type, as stored by withType.
                stepType = (RegistrationActivity.Type)bundle.getSerializable("type");
            }
            if (bundle.containsKey("phoneNumber"))
            {
                phoneNumber = bundle.getString("phoneNumber");
            }
        }
    }

    public static IntentBuilder createIntentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    /**
     * The builder keeps the fragment, so startForResult sends the result to that fragment.
     */
    public static IntentBuilder createIntentBuilderFromFragment(Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    @Override
    public final void done()
    {
        // On the main thread the parent's done runs at once. From any other thread it is queued on
        // mainHandler, and this method returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.done();
            return;
        } else
        {
            mainHandler.post(new Runnable() {
                @Override
                public final void run()
                {
                    // The qualified super call reaches the parent's done directly. It skips this
                    // override, so the thread check is not repeated.
                    RegistrationActivity_.super.done();
                }
            });
            return;
        }
    }

    @Override
    public final void hideLoading()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.hideLoading();
            return;
        } else
        {
            mainHandler.post(new Runnable() {
                @Override
                public final void run()
                {
                    RegistrationActivity_.super.hideLoading();
                }
            });
            return;
        }
    }

    @Override
    public final void onStepCompleted()
    {
        // Always posted, even when already on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public final void run()
            {
                // Because it is posted, the parent's onStepCompleted runs only after the current
                // main-thread message finishes, even when the call came from the main thread.
                RegistrationActivity_.super.onStepCompleted();
            }
        });
    }

    @Override
    public final void onVerificationFailed(final VerificationApi.FailReason reason)
    {
        // reason is final so the posted Runnable can capture it. The parent receives the same
        // value on either path.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.onVerificationFailed(reason);
            return;
        } else
        {
            mainHandler.post(new Runnable() {
                @Override
                public final void run()
                {
                    RegistrationActivity_.super.onVerificationFailed(reason);
                }
            });
            return;
        }
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        containerView = (FrameLayout)hasViews.findViewById(0x7f0f0270);
        backgroundView = (FrameLayout)hasViews.findViewById(0x7f0f026f);
        // A Registration step with no active flow calls done and returns. It skips step setup,
        // showCurrentStep and the tablet background.
        if (!super.registrationController.isFlowActive() && super.stepType == RegistrationActivity.Type.Registration)
        {
            done();
            return;
        }
        // The switch runs only while stepHandled is false. Once it is set, the method just shows
        // the current step again without restarting the flow.
        if (!super.stepHandled)
        {
            switch (super.stepType)
            {
            case Registration:
                // Registration and Login both begin a flow and differ only in the flag passed:
                // false here, true for Login. Relogin resumes the flow with true instead.
                super.registrationController.beginFlow(false);
                break;

            case Login:
                super.registrationController.beginFlow(true);
                break;

            case Relogin:
                super.registrationController.resumeFlow(true);
                break;

            case Phone:
                {
                    // For a Phone step, the controller switches to PHONE mode, stores false under
                    // "postRegistrationFinished", marks the number as preset and receives the
                    // country code and number. Either value is null if its extra was missing.
                    RegistrationController controller = super.registrationController;
                    String countryCode = super.countryCode;
                    String phoneNumber = super.phoneNumber;
                    controller.setMode(RegistrationController.Mode.PHONE);
                    controller.preferences.booleanField("postRegistrationFinished", false).put(false);
                    controller.phoneNumberPreset = true;
                    controller.setPhoneNumber(countryCode, phoneNumber);
                    break;
                }

            case AttachPhone:
                super.registrationController.setMode(RegistrationController.Mode.ATTACH_PHONE);
                break;

            case ReplaceAccount:
                super.registrationController.setMode(RegistrationController.Mode.REPLACE_ACCOUNT);
                break;

            // Any other step type leaves the controller unchanged and goes straight on to show the
            // current step.
            default:
                break;
            }
        }
        // Reached in every case except the early return for an inactive Registration flow.
        showCurrentStep();
        // Only devices that AndroidUtils reports as tablets get the shared background, and only
        // after the step is shown.
        if (AndroidUtils.isTabletDevice(this))
        {
            RegistrationActivity.setupBackground(super.backgroundView);
        }
    }

    @Override
    public final void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // The extras are read again after the intent is swapped. Absent keys keep their earlier
        // values.
        readExtras();
    }

    @Override
    public final void showLoading()
    {
        // Same thread rule as done: it runs directly on the main thread and is posted from any
        // other thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showLoading();
            return;
        } else
        {
            mainHandler.post(new Runnable() {
                @Override
                public final void run()
                {
                    RegistrationActivity_.super.showLoading();
                }
            });
            return;
        }
    }

    @Override
    public final void showRetry()
    {
        // Posted from background threads, so the parent's showRetry always touches views on the UI
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showRetry();
            return;
        } else
        {
            mainHandler.post(new Runnable() {
                @Override
                public final void run()
                {
                    RegistrationActivity_.super.showRetry();
                }
            });
            return;
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        init_(bundle);
        // Setting this layout fires the notifier, and the flow decisions in onViewChanged run from
        // here.
        setContentView(0x7f0300d8);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key handling for platforms older than API level 5.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void setContentView(int layoutResId)
    {
        super.setContentView(layoutResId);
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

        private android.app.Fragment nativeFragment;
        private Fragment supportFragment;

        public final IntentBuilder withType(RegistrationActivity.Type type)
        {
            return super.extra("type", type);
        }

        @Override
        public final void startForResult(int requestCode)
        {
            // Only the fragment constructor sets supportFragment, so a builder from
            // createIntentBuilderFromFragment always takes this first branch.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
                return;
            }
            if (nativeFragment != null)
            {
                // Native fragments accept lastOptions only from API level 16 (Jelly Bean).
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
            // A plain Context returns no result, so requestCode is unused on this path.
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
            super(context, RegistrationActivity_.class);
        }

        public IntentBuilder(Fragment fragment)
        {
            // The fragment's host activity becomes the builder's context, so the fragment must be
            // attached when this is called.
            super(fragment.getActivity(), RegistrationActivity_.class);
            supportFragment = fragment;
        }
    }

}
