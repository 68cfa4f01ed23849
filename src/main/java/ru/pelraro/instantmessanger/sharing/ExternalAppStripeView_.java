/*
 * Wires ExternalAppStripeView to its layout, dimensions and shared components using the
 * AndroidAnnotations runtime, and moves its work between threads. Both constructors read the
 * thumbnail dimensions and fetch the AccountController_ and ShareContentLoader_ instances.
 * onFinishInflate inflates the layout into this view once, then calls onViewChanged, which binds
 * container and the gallery button. showItems queries the items on BackgroundExecutor, and
 * addItems posts the view work back to the main looper, so icons reach the stripe asynchronously.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import com.cyrevia.mobile.controller.account.AccountController_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExternalAppStripeView_ extends ExternalAppStripeView implements OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    /**
     * Bound to the main looper whatever thread builds the view, so addItems always runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ExternalAppStripeView_(Context context) {
        super(context);
        initFromContext();
    }

    public ExternalAppStripeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.external_stripe_view, this);
            // Passes findViewById as the finder to listeners registered during initFromContext,
            // which includes this view.
            bindingHelper.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void initFromContext() {
        // Swaps in this view's notifier so the registration below lands on it, then restores the
        // previous notifier at the end of this method so other objects are unaffected.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(bindingHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getContext().getResources();
        thumbnailMargin = resources.getDimensionPixelSize(R.dimen.gallery_thumbnail_margin);
        thumbnailSize = resources.getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
        accountController = AccountController_.getInstance_(getContext());
        shareManager = ShareContentLoader_.getInstance_(getContext());
        ((AccountController_) accountController).initBean();
        ((ShareContentLoader_) shareManager).initBean();
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        container = (LinearLayout) finder.findViewById(R.id.container);
        View view_gallery_button = finder.findViewById(R.id.gallery_button);
        // The gallery button is optional in the layout; without it onShareGallery is never
        // triggered from here.
        if (view_gallery_button!=null) {
            view_gallery_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareGallery();
                }
            });
        }
    }

    @Override
    public void addItems(final Activity activity, final List<SharingItem> items) {
        // Posts even when already on the main thread, so items appear on a later pass of the
        // looper.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ExternalAppStripeView_.super.addItems(activity, items);
            }
        });
    }

    @Override
    public void showItems(final Activity activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    ExternalAppStripeView_.super.showItems(activity);
                } catch (Throwable e) {
                    // Errors are handed to the default uncaught-exception handler instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
