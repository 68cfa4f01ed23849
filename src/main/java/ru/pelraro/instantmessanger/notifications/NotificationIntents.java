/*
 * Builds the pending intents that notifications fire; the only one opens the call screen for the
 * call's contact.
 */
package ru.pelraro.instantmessanger.notifications;

import android.app.PendingIntent;
import android.content.Intent;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;

/**
 * Pending intents opened from notifications.
 */
public final class NotificationIntents {
    private NotificationIntents() {
    }

    /** Opens the in-call screen of the running call. */
    public static PendingIntent createPendingIntent(NotificationBarManager.CallParams params) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        Intent intent = CallActivity_.intentBuilder(App.getInstance()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
        intent.putExtra("contact_id", params.contact.getContactId());
        // VOIP_CALL's id doubles as the request code. With FLAG_UPDATE_CURRENT, a later call
        // rewrites the extras of the existing pending intent instead of making a new one, and
        // FLAG_IMMUTABLE stops the receiver from changing it.
        return PendingIntent.getActivity(App.getInstance(), NotificationId.VOIP_CALL.value(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
