/*
 * Keeps a foreground notification up while a call runs. start launches the IntentService.
 * onHandleIntent, on the worker thread, builds an ongoing notification for the first peer of the
 * current call, goes to the foreground, then blocks on the call's service hook. When the hook
 * returns, or the wait is interrupted, it leaves the foreground and the intent finishes.
 */
package ru.pelraro.voip;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.notifications.NotificationBarManager;
import ru.pelraro.instantmessanger.notifications.NotificationId;
import ru.pelraro.instantmessanger.notifications.NotificationIntents;
import ru.pelraro.util.Logger;

public class VoipService extends IntentService {
    static void start() {
        App.getInstance().startService(new Intent(App.getInstance(), VoipService.class));
    }

    public VoipService() {
        super("VoipService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Logger.log(">> VoipService started");
        VoipCall call = App.getVoip().getCall();
        if (call != null) {
            List<IMContact> peers = call.getPeers();
            // With no call or no peers the method goes straight to stopForeground and ends.
            if (!peers.isEmpty()) {
                IMContact contact = peers.get(0);
                Notification note;
                if (contact == null) {
                    note = null;
                } else {
                    Logger.logFormat("NotificationBarManager.VoipCall.show() {}", contact.getContactId());
                    String text = App.getInstance().getString(2131231455);
                    String name = contact.getName();
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance())
                            .setSmallIcon(2130838125)
                            .setTicker(NotificationBarManager.formatTicker(text))
                            .setWhen(System.currentTimeMillis());
                    builder.setContentIntent(NotificationIntents.createPendingIntent(new NotificationBarManager.CallParams(contact)));
                    // A contact without a name gets a fallback string resource as the title.
                    String title = name == null ? App.getInstance().getString(2131231497) : name;
                    note = builder.setContentTitle(title).setContentText(text).build();
                    // Marks the notification as ongoing and not clearable, so it cannot be swiped
                    // away during the call.
                    note.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                }
                if (note != null)
                    startForeground(NotificationId.VOIP_CALL.value(), note);
                try {
                    // Blocks this worker thread for the rest of the call; IntentService queues
                    // further start intents until this one returns.
                    call.getServiceHook().await();
                } catch (InterruptedException ignore) {
                    // Leaves the foreground early on interrupt; the stopForeground call after the
                    // block runs as well.
                    stopForeground(true);
                }
            }
        }
        stopForeground(true);
        Logger.log("<< VoipService stopped");
    }
}
