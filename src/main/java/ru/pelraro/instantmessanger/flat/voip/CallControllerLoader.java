/*
 * Wraps CallController.getInstance for the stored context in a Callable, so the lookup can go to
 * an executor and its result can be read through a Future.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.content.Context;

import com.cyrevia.mobile.controller.call.CallController;

import java.util.concurrent.Callable;

/**
 * Gets the calls controller for CallActivity_ when it is not on the UI thread.
 */
final class CallControllerLoader implements Callable<CallController> {
    private final Context context;

    CallControllerLoader(Context context) {
        this.context = context;
    }

    @Override
    public CallController call() {
        return CallController.getInstance(context);
    }
}
