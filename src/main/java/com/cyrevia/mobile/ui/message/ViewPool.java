/*
 * Caches one view per layout resource id, for a single parent row.
 */
package com.cyrevia.mobile.ui.message;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The parts of one message row by layout: each is inflated on first use and kept, and put back
 * into the row whenever it is obtained while detached.
 */
public class ViewPool {
    final SparseArray<View> inflatedViews = new SparseArray<>();

    public View obtain(ViewGroup parent, int layout) {
        View view = inflatedViews.get(layout);
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            inflatedViews.put(layout, view);
        }
        // Only a detached view is added, so calling obtain again never adds an attached view
        // twice. A view attached to some other parent is returned where it is.
        if (view.getParent() == null) {
            parent.addView(view);
        }
        return view;
    }
}
