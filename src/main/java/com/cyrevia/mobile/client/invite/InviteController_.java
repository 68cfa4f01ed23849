/*
 * Lazily creates one shared invite controller; the lock makes concurrent first calls receive the
 * same instance. initBean does nothing.
 */
package com.cyrevia.mobile.client.invite;

import android.content.Context;

/**
 * The invite controller bean: one per process.
 */
public final class InviteController_ extends InviteController {
    private static InviteController_ instance_;

    public static synchronized InviteController_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new InviteController_();
        }
        return instance_;
    }

    public void initBean() {
    }
}
