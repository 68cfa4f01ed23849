/*
 * Holds the single AccountFlowController of the process, tied to the application context. Its
 * preferences come from the shared ControllerHolder store in initBean. getInstance_ does not call
 * initBean, so the code that creates the bean must call it before the flow is finished.
 */
package com.cyrevia.mobile.controller.account.flow;

import android.content.Context;

import com.cyrevia.mobile.controller.ControllerHolder;

/**
 * The account flow controller bean: one per process.
 */
public final class AccountFlowController_ extends AccountFlowController {
    private static AccountFlowController_ instance_;
    private final Context context;

    private AccountFlowController_(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountFlowController_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AccountFlowController_(context);
        }
        return instance_;
    }

    public void initBean() {
        preferences = ControllerHolder.getInstance(context).registrationStorage.preferences;
    }
}
