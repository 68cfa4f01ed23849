/*
 * Static factories for a catch-all matcher, a hash-code id provider and a binder that does
 * nothing.
 */
package com.cyrevia.mobile.client.adapter;

import android.view.View;

/**
 * The item type parts used when a type needs nothing special.
 */
public final class AdapterDefaults {
    private AdapterDefaults() {
    }

    /** Matches every item. */
    public static AdapterBuilder.Matcher defaultMatcher() {
        return new AdapterBuilder.Matcher() {
            @Override
            public boolean matches(Object item) {
                // Added as the first type, it becomes the fallback, because later types are
                // checked first.
                return true;
            }
        };
    }

    public static AdapterBuilder.IdProvider defaultIdProvider() {
        return new AdapterBuilder.IdProvider() {
            @Override
            public long getId(Object item) {
                // The id is the item's hashCode widened to long, so equal items get the same
                // stable id; a null item throws NullPointerException.
                return item.hashCode();
            }
        };
    }

    public static ItemBinder emptyBinder() {
        return new ItemBinder() {
            @Override
            public void bind(View view, Object item) {
            }
        };
    }
}
