package ru.pelraro.instantmessanger.ui.base;

import android.app.Activity;
import android.app.Dialog;

/**
 * A screen that shows dialogs and a progress indicator for its helpers.
 */
public interface DialogHost {
    Activity getHostActivity();

    void showDialog(Dialog dialog);

    void showProgress();

    void hideProgress();
}
