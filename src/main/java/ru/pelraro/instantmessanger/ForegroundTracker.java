/*
 * Once registered as activity lifecycle callbacks, it counts activities between start and stop.
 * The first start (count 0 to 1) reports true through the listeners' notifier. The stop that
 * brings the count back to 0 reports false. Every other lifecycle event is ignored.
 */
package ru.pelraro.instantmessanger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;

/**
 * Counts started activities and tells its listeners when the app comes to or leaves the foreground.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public final Application application;
    public final ListenerSupport<Listener> listeners = new SimpleListenerSupport<>(Listener.class);
    /**
     * Not synchronized; Android delivers activity lifecycle callbacks on the main thread.
     */
    private int started;

    public ForegroundTracker(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value. Starting A and then B sees 0 and then 1, so
        // only A's start notifies.
        if (started++ == 0) {
            listeners.notifier().onForegroundChanged(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps an extra stop from driving the count below 0, so the next start still
        // reports the foreground.
        if (started > 0 && --started == 0) {
            listeners.notifier().onForegroundChanged(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onForegroundChanged(boolean foreground);
    }
}
