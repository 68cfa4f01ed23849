/*
 * Creates one new item view for the parent; the adapter calls it once per view holder.
 */
package com.cyrevia.mobile.client.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of an item.
 */
public interface ViewFactory {
    View create(ViewGroup parent);
}
