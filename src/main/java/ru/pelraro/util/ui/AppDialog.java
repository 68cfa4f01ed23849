/*
 * Namespace for the app's dialog builder; Builder adds nothing to the support AlertDialog.Builder
 * and only passes the context on.
 */
package ru.pelraro.util.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's alert dialogs.
 */
public final class AppDialog {
    private AppDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
