/*
 * Runs at most one manual sign-out at a time, tracked in the static current field. start() sets
 * the manual offline flag, observes the profile, schedules the session to run after 10 seconds and
 * sets the OfflineManual status. Each later profile event checks whether the connection is gone
 * and, if it is, finishes the session; if nothing else has finished it, the timer does. cancel()
 * stops a session without signing out.
 */
package ru.pelraro.instantmessanger;

import com.cyrevia.mobile.bg.TelepushFetchService_;

import ru.pelraro.appwidget.WidgetUpdater;
import ru.pelraro.instantmessanger.connection.ConnectionState;
import ru.pelraro.instantmessanger.event.SignOutEvent;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.instantmessanger.notifications.NotificationBarManager;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.toolkit.events.EventObserver;

public final class ManualOfflineSession implements EventObserver, Runnable
{
    /**
     * Non-null only between start() and finish() or cancel(), since every path that ends a session
     * clears it.
     */
    private static ManualOfflineSession current;

    public static void cancel()
    {
        if (current == null)
        {
            return;
        }

        TaskExecutor.cancel(current);
        current.profile.removeObserver(current);
        current = null;
    }

    private void finishIfOffline()
    {
        synchronized (this)
        {
            if (current != null)
            {
                // Finishes only when the user is neither online nor connected; any other state
                // keeps waiting for the next event or for the timeout.
                ConnectionState status = profile.getConnectionState();
                if (!status.isUserOnline && !status.isConnected)
                {
                    finish();
                }
            }
        }
    }

    private void finish()
    {
        // Cleared first, so the timer's run() and later profile events, which both check current,
        // do not finish the session a second time.
        current = null;

        App.getEventBus().post(new SignOutEvent(true));

        TaskExecutor.cancel(this);
        profile.session.reset();
        profile.clearData();
        profile.setSignedIn(false);
        profile.setAutoConnect(false);
        profile.updateState(false, null);

        ru.pelraro.core.AppComponents.instance.onSignOut(profile);

        NotificationBarManager.cancelAllNotifications();
        WidgetUpdater.updateWidgets(App.getInstance());

        profile.removeObserver(this);
        TelepushFetchService_.intent(App.getInstance()).action("CLEAR_CREDENTIALS").start();
    }

    public static boolean isRunning()
    {
        return current != null;
    }

    public static boolean start(ICQProfile profile)
    {
        // A second start while a session is running is refused with false and changes nothing.
        if (current != null)
        {
            return false;
        }

        current = new ManualOfflineSession(profile);
        App.getPrefs().setManualOfflineFlag(true);
        profile.addObserver(current);

        TaskExecutor.postDelayed(current, 10000L); // finish session in case of no response after 10 sec
        profile.setStatus(StatusType.OfflineManual);
        NotificationBarManager.cancelAllNotifications();

        return true;
    }

    private final ICQProfile profile;

    private ManualOfflineSession(ICQProfile profile)
    {
        this.profile = profile;
    }

    /**
     * Re-checks the connection state on each profile event.
     */
    @Override
    public final void onProfileEvent(Object sender, Object actionKey)
    {
        finishIfOffline();
    }

    @Override
    public final void run()
    {
        if (current != null)
        {
            finish();
        }
    }
}
