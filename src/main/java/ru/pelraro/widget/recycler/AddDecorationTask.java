/*
 * When run, reads the spacer's layout height once and adds an item decoration that gives the
 * adapter's first row that much top offset and every other row none.
 */
package ru.pelraro.widget.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the spacer's height of empty space above the list's first row.
 */
public final class AddDecorationTask implements Runnable {
    private final RecyclerView list;
    private final View spacer;

    public AddDecorationTask(RecyclerView list, View spacer) {
        this.list = list;
        this.spacer = spacer;
    }

    @Override
    public void run() {
        final int height = spacer.getLayoutParams().height;
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildAdapterPosition returns NO_POSITION for views that are being removed, so
                // those get no offset.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? height : 0;
            }
        });
    }
}
