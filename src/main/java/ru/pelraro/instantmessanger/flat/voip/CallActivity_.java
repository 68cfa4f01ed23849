/*
 * Call screen activity that binds its views and controllers at creation and can be launched
 * through a fluent intent builder. onCreate installs its own OnViewChangedNotifier and registers
 * itself, sets up the mask and call controllers, then runs the base onCreate. Any setContentView
 * after that fires notifyViewChanged, which calls onViewChanged to fill the view fields. The
 * notifier that was in place before is put back when onCreate ends.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.FutureTask;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.cyrevia.mobile.controller.call.CallController;
import com.cyrevia.mobile.masks.MaskController_;

@SuppressLint("RtlHardcoded")
public final class CallActivity_ extends CallActivityBase
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  public static CallActivityBuilder intentBuilder(Context paramContext)
  {
    return new CallActivityBuilder(paramContext);
  }

  /**
   * Each field is looked up by id in the current hierarchy; a layout without that id leaves the
   * field null, since findViewById returns null for a missing view.
   */
  @Override
  public final void onViewChanged(HasViews paramHasViews)
  {
    this.buttonContainer = paramHasViews.findViewById(2131689927);
    this.controlsContainer = paramHasViews.findViewById(2131690266);
    this.cancelButton = paramHasViews.findViewById(2131690244);
    this.cameraSwitch = ((ImageView)paramHasViews.findViewById(2131689629));
    this.previewContainer = ((ViewGroup)paramHasViews.findViewById(2131689925));
    this.muteButton = paramHasViews.findViewById(2131690264);
    this.speakerButton = paramHasViews.findViewById(2131690251);
    this.buttonsLayout = paramHasViews.findViewById(2131690265);
    this.contentRoot = ((ViewGroup)paramHasViews.findViewById(android.R.id.content));
    this.minimizeButton = paramHasViews.findViewById(2131690235);
    this.cameraButton = paramHasViews.findViewById(2131690237);
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    // The notifier that was current before this call is kept so it can be restored once the base
    // onCreate has returned.
    OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
    // Registration goes to the notifier just installed, so it has to happen before any
    // setContentView; otherwise onViewChanged would not run for that layout.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.maskController = MaskController_.getInstance_(this);
    CallController localCallController;
    // On the main thread the controller comes from getInstance directly; otherwise it is
    // obtained through a FutureTask wrapping CallControllerLoader.
    if (android.os.Looper.getMainLooper().isCurrentThread())
      localCallController = CallController.getInstance(this);
    else
      localCallController = ru.pelraro.toolkit.threads.TaskExecutor.runOnUiAndWait(new FutureTask<>(new CallControllerLoader(this)));
    // The controller is assigned before init() is called on it and before super.onCreate runs, so
    // both see a ready controller.
    this.callController = localCallController;
    ((MaskController_)this.maskController).initBean();
    this.callController.init();
    super.maskController.prepare();
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localNotifier);
  }

  @Override
  public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Below API 5, a first back press that is not a repeat calls onBackPressed here. The event is
    // still passed to the superclass afterwards, and its result is what gets returned.
    if ((SdkVersionHelper.getSdkInt() < 5) && (paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public final void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // Each setContentView variant notifies only after the view is set, so onViewChanged finds the
    // new hierarchy.
    this.viewNotifier.notifyViewChanged(this);
  }

  @Override
  public final void setContentView(View paramView)
  {
    super.setContentView(paramView);
    this.viewNotifier.notifyViewChanged(this);
  }

  @Override
  public final void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    this.viewNotifier.notifyViewChanged(this);
  }

  /**
   * Builds intents that target CallActivity_ and picks the launcher in startForResult.
   */
  public static final class CallActivityBuilder extends ActivityIntentBuilder<CallActivityBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public CallActivityBuilder(Context paramContext)
    {
      super(paramContext, CallActivity_.class);
    }

    @Override
    public final void startForResult(int paramInt)
    {
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, paramInt);
        return;
      }
      if (this.fragment != null)
      {
        // The framework fragment is given the options bundle only on API 16 and above; below that,
        // the bundle is dropped.
        if (Build.VERSION.SDK_INT >= 16)
        {
          this.fragment.startActivityForResult(this.intent, paramInt, this.lastOptions);
          return;
        }
        this.fragment.startActivityForResult(this.intent, paramInt);
        return;
      }
      if ((this.context instanceof Activity))
      {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, paramInt, this.lastOptions);
        return;
      }
      // A plain Context has no request-code form of startActivity, so paramInt is not passed on in
      // these last two branches.
      if (Build.VERSION.SDK_INT >= 16)
      {
        this.context.startActivity(this.intent, this.lastOptions);
        return;
      }
      this.context.startActivity(this.intent);
    }
  }
}
