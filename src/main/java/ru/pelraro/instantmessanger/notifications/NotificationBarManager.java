/*
 * Static helpers for status bar notifications: one-line ticker text, trimmed group text, a test
 * for group messages, and cancelling every notification the app has shown.
 */
package ru.pelraro.instantmessanger.notifications;

import android.app.NotificationManager;
import android.content.Context;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Status bar notifications: texts and clearing them all.
 */
public final class NotificationBarManager {
    private NotificationBarManager() {
    }

    /** What a call notification is about. */
    public static class CallParams {
        public final IMContact contact;

        public CallParams(IMContact contact) {
            this.contact = contact;
        }
    }

    /** The ticker shows one line. */
    public static String formatTicker(String text) {
        // Null becomes empty, and newlines become spaces before trimming, so "Hi\nthere \n" gives
        // "Hi there".
        return text == null ? "" : text.replace('\n', ' ').trim();
    }

    /** A message sent as part of a group stands for the group's own text. */
    public static boolean isSystemMessage(IMMessage message) {
        // Any message with a non-null group counts as a system message.
        return message.getGroup() != null;
    }

    public static String formatGroupText(String text) {
        // Null becomes empty; inner newlines are kept, unlike in the ticker.
        return text == null ? "" : text.trim();
    }

    /**
     * Goes through the application context, so it works without an activity.
     */
    public static void cancelAllNotifications() {
        ((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
