/*
 * Default binder: passes the item to the view's bind when the view implements Bindable, and does
 * nothing for other views.
 */
package com.cyrevia.mobile.client.adapter;

import android.view.View;

/**
 * Binds an item to its view when the view is Bindable.
 */
public class ItemBinder {
    /** A view that shows an item. */
    public interface Bindable<T> {
        void bind(T item);
    }

    @SuppressWarnings("unchecked")
    public void bind(View view, Object item) {
        // The cast is unchecked, so a Bindable of another item type fails with ClassCastException
        // inside bind.
        if (view instanceof Bindable) {
            ((Bindable<Object>) view).bind(item);
        }
    }
}
