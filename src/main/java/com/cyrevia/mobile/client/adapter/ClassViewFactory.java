/*
 * Creates views reflectively; the class needs a public constructor that takes only a Context, and
 * it receives the parent's context.
 */
package com.cyrevia.mobile.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes views of one class through its (Context) constructor.
 */
public class ClassViewFactory implements ViewFactory {
    private final Class<? extends View> viewClass;

    public ClassViewFactory(Class<? extends View> viewClass) {
        this.viewClass = viewClass;
    }

    @Override
    public View create(ViewGroup parent) {
        try {
            return viewClass.getConstructor(Context.class).newInstance(parent.getContext());
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a missing constructor, surfaces when the view is
            // created, as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
