/*
 * getInstance_ returns a new presenter on every call and ignores the context; initBean has nothing
 * to set up.
 */
package com.cyrevia.mobile.registration;

import android.content.Context;

/**
 * The choose-account presenter bean: one per screen.
 */
public final class ChooseAccountPresenter_ extends ChooseAccountPresenter {
    public static ChooseAccountPresenter_ getInstance_(Context context) {
        return new ChooseAccountPresenter_();
    }

    public void initBean() {
    }
}
