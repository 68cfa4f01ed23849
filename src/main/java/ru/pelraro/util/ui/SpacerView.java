/*
 * A blank view with AbsListView layout params that fill the parent's width and fix the height
 * passed in, in pixels.
 */
package ru.pelraro.util.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * Empty space of a fixed height at the top of a list.
 */
public final class SpacerView extends View {
    public SpacerView(Context context, int height) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
