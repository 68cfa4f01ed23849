/*
 * Both checks always answer false, so no link or action is ever taken over and every intent stays
 * with the caller.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.content.Intent;

/**
 * Takes over links and actions that another screen than the main one handles; the main screen's
 * intent filters (launcher, share, preferences) bring none, so every intent goes on.
 */
final class IntentInterceptor {
    static boolean interceptLink(MainActivity activity, Intent intent) {
        return false;
    }

    static boolean interceptAction(MainActivity activity, Intent intent) {
        return false;
    }
}
