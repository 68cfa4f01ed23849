/*
 * Fetches the shared account controller as a Callable, so an executor can run it off the UI
 * thread; it passes true as the loader flag.
 */
package com.cyrevia.mobile.controller.account;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Gets the account controller off the UI thread.
 */
public class AccountLoaderTask implements Callable<AccountController> {
    private final Context context;

    public AccountLoaderTask(Context context) {
        this.context = context;
    }

    @Override
    public AccountController call() {
        return AccountController.getInstance(context, true);
    }
}
