/*
 * Incoming call screen that binds views, wires the accept and decline controls, and routes most
 * lifecycle and UI methods of CallScreenActivity through UiThread.run. Each routed override wraps
 * the superclass call in an anonymous UiThread that carries the method name, the class name, a
 * null annotation and indexed argument names and values. Its call() invokes the superclass method
 * and returns null; when and where that happens is left to UiThread.run. onCreate sets up the mask
 * controller and installs a notifier, so setContentView triggers onViewChanged, which binds views,
 * attaches click listeners and then requests setupButtons and initFlipListener.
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
import android.widget.TextView;

import java.lang.annotation.Annotation;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.cyrevia.mobile.client.features.Feature;
import com.cyrevia.mobile.masks.MaskController_;

import ru.pelraro.libverify.R;
import ru.pelraro.util.UiThread;

@SuppressLint("RtlHardcoded")
public final class IncallActivity_ extends CallScreenActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Registered with this activity as listener during onCreate and told after each setContentView,
   * which leads to onViewChanged.
   */
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  public static IncallActivityBuilder intentBuilder(Context paramContext)
  {
    return new IncallActivityBuilder(paramContext);
  }

  /**
   * The bundle is captured as final so that the deferred call() still has it to hand to the
   * superclass method.
   */
  @Override
  public final void onCustomCreate(final Bundle paramBundle)
  {
    // One argument; getArgumentName and getArgumentValue give its name and value at index 0 and
    // throw for any other index.
    UiThread.run(new UiThread("onCustomCreate", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 1;
      }

      @Override
      public final Annotation getAnnotation()
      {
        // Every wrapper in this class reports a null annotation.
        return null;
      }

      @Override
      public final Object call()
      {
        // IncallActivity_.super selects the CallScreenActivity body. Calling the method plainly
        // would re-enter this override and wrap the call again without end.
        IncallActivity_.super.onCustomCreate(paramBundle);
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        // Case 0 has no body and drops out of the switch to the return below; any other index
        // throws.
        case 0:
        }
        return "state";
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return paramBundle;
      }
    });
  }

  @Override
  public final void onViewChanged(HasViews paramHasViews)
  {
    // Every view is looked up by id. A view missing from the layout leaves its field null, and the
    // three click listeners below are attached only when their view exists.
    this.avatarHolder = ((ViewGroup)paramHasViews.findViewById(2131690257));
    this.previewHolder = ((ViewGroup)paramHasViews.findViewById(2131690258));
    this.videoAcceptButton = ((ImageView)paramHasViews.findViewById(2131690261));
    this.declineButton = ((ImageView)paramHasViews.findViewById(2131690262));
    this.maskEnabledView = ((TextView)paramHasViews.findViewById(2131689715));
    this.acceptContainer = paramHasViews.findViewById(2131690260);
    this.messageContainer = paramHasViews.findViewById(2131690249);
    this.flipper = ((ViewGroup)paramHasViews.findViewById(2131690259));
    this.titleView = ((TextView)paramHasViews.findViewById(R.id.title));
    this.callingLayout = paramHasViews.findViewById(2131690263);
    if (this.declineButton != null)
      this.declineButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramView)
        {
          // declineCall is not overridden in this class, so a tap runs the inherited method
          // directly rather than through UiThread.run.
          IncallActivity_.this.declineCall();
        }
      });
    if (this.acceptContainer != null)
      this.acceptContainer.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramView)
        {
          // A tap on the accept container passes true to acceptCall, while the video accept button
          // below passes false.
          IncallActivity_.this.acceptCall(true);
        }
      });
    if (this.videoAcceptButton != null)
      this.videoAcceptButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramView)
        {
          IncallActivity_.this.acceptCall(false);
        }
      });
    // Both are requested only after every field above is assigned, so whenever their wrapped
    // bodies run, the view bindings are already in place.
    setupButtons();
    initFlipListener();
  }

  @Override
  public final void initFlipListener()
  {
    // Zero arguments, so getArgumentName and getArgumentValue throw for every index.
    UiThread.run(new UiThread("initFlipListener", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.initFlipListener();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void setupButtons()
  {
    // Same zero-argument pattern as initFlipListener. It is reached from onViewChanged, so it is
    // requested again on every setContentView.
    UiThread.run(new UiThread("setupButtons", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.setupButtons();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void stopRenderer()
  {
    // Zero-argument wrapper: any caller of stopRenderer reaches the superclass body only through
    // UiThread.run.
    UiThread.run(new UiThread("stopRenderer", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.stopRenderer();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void enableCamera()
  {
    // Zero-argument wrapper, like stopRenderer; enableCamera on this class never calls the
    // superclass directly.
    UiThread.run(new UiThread("enableCamera", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.enableCamera();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void setupRenderer(final boolean paramBoolean)
  {
    // The flag is exposed as argument "video" at index 0 and boxed with Boolean.valueOf. For
    // example, setupRenderer(true) makes getArgumentValue(0) return Boolean.TRUE, and index 1
    // throws.
    UiThread.run(new UiThread("setupRenderer", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 1;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.setupRenderer(paramBoolean);
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return "video";
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return Boolean.valueOf(paramBoolean);
      }
    });
  }

  @Override
  public final void updateUserNameSize(final TextView paramTextView)
  {
    // The TextView is exposed under the name "title", and the superclass receives that same
    // reference when call() runs.
    UiThread.run(new UiThread("updateUserNameSize", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 1;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.updateUserNameSize(paramTextView);
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return "title";
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return paramTextView;
      }
    });
  }

  @Override
  public final void onBackPressed()
  {
    // onKeyDown below calls this method on old platforms, so the back key reaches the superclass
    // only through this wrapper too.
    UiThread.run(new UiThread("onBackPressed", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.onBackPressed();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    // The previous notifier is saved for restoration at the end, and this activity registers
    // before the base onCreate so that a later setContentView reaches onViewChanged.
    OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Unlike CallActivity_, no call controller is obtained here; only the mask controller is
    // created, initialised and prepared before the base onCreate.
    this.maskController = MaskController_.getInstance_(this);
    ((MaskController_)this.maskController).initBean();
    super.maskController.prepare();
    super.onCreate(paramBundle);
    // Restores the notifier that was current on entry.
    OnViewChangedNotifier.replaceNotifier(localNotifier);
  }

  @Override
  public final void onDestroy()
  {
    // onDestroy, onPause, onResume and onWindowFocusChanged are all routed the same way, so their
    // superclass bodies run only when the wrapper's call() is invoked.
    UiThread.run(new UiThread("onDestroy", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.onDestroy();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Below API 5, a first back press that is not a repeat goes to the routed onBackPressed; the
    // event is still passed on to the superclass, whose result is returned.
    if ((SdkVersionHelper.getSdkInt() < 5) && (paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public final void onPause()
  {
    UiThread.run(new UiThread("onPause", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.onPause();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
  {
    // getArgumentCount() returns 3 so the dispatcher sees requestCode, permissions and grantResults
    // in the order of indices 0 to 2.
    UiThread.run(new UiThread("onRequestPermissionsResult", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 3;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
          return "requestCode";
        case 1:
          return "permissions";
        // Case 2 has no body and drops out to return "grantResults"; indices 0 and 1 return their
        // names inside the switch.
        case 2:
        }
        return "grantResults";
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
          // requestCode is boxed with Integer.valueOf, and the two arrays are returned as the same
          // references that were passed in. For requestCode 7, getArgumentValue(0) yields Integer
          // 7 and getArgumentValue(3) throws.
          return Integer.valueOf(requestCode);
        case 1:
          return permissions;
        case 2:
        }
        return grantResults;
      }
    });
  }

  @Override
  public final void onResume()
  {
    UiThread.run(new UiThread("onResume", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 0;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.onResume();
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        throw new IndexOutOfBoundsException();
      }
    });
  }

  @Override
  public final void onWindowFocusChanged(final boolean paramBoolean)
  {
    // The focus flag is exposed as "hasFocus" at index 0 and is boxed when read.
    UiThread.run(new UiThread("onWindowFocusChanged", "ru.pelraro.instantmessanger.flat.voip.IncallActivity")
    {
      @Override
      public final int getArgumentCount()
      {
        return 1;
      }

      @Override
      public final Annotation getAnnotation()
      {
        return null;
      }

      @Override
      public final Object call()
      {
        IncallActivity_.super.onWindowFocusChanged(paramBoolean);
        return null;
      }

      @Override
      public final String getArgumentName(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return "hasFocus";
      }

      @Override
      public final Object getArgumentValue(int paramInt)
      {
        switch (paramInt)
        {
        default:
          throw new IndexOutOfBoundsException();
        case 0:
        }
        return Boolean.valueOf(paramBoolean);
      }
    });
  }

  @Override
  public final void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // Each setContentView variant notifies after the view is set, which runs onViewChanged and
    // with it the listener wiring.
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
   * Uses the same launcher selection as CallActivity_.CallActivityBuilder, but the intent targets
   * IncallActivity_.
   */
  public static final class IncallActivityBuilder extends ActivityIntentBuilder<IncallActivityBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IncallActivityBuilder(Context paramContext)
    {
      super(paramContext, IncallActivity_.class);
    }

    @Override
    public final void startForResult(int paramInt)
    {
      // The support fragment wins over the framework fragment, and either wins over the context.
      // The options bundle is dropped on fragments below API 16, and a plain Context launches
      // without a request code.
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, paramInt);
        return;
      }
      if (this.fragment != null)
      {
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
      if (Build.VERSION.SDK_INT >= 16)
      {
        this.context.startActivity(this.intent, this.lastOptions);
        return;
      }
      this.context.startActivity(this.intent);
    }
  }
}
