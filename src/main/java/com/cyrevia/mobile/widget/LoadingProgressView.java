/*
 * A horizontal ProgressBar that also takes progress as a pair of current and total values.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar of how much of something has loaded.
 */
public class LoadingProgressView extends ProgressBar {

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgress(int current, int total) {
        // The maximum is set first because ProgressBar clamps progress to it: 150 of 200 would
        // otherwise stop at an old maximum of 100.
        setMax(total);
        setProgress(current);
    }
}
