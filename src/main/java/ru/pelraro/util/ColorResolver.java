/*
 * Looks up theme attributes and falls back to a given resource when the theme does not define the
 * attribute. Colors are loaded with the context's theme applied.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;

/**
 * Colors and resources taken from the context's theme, with a fallback resource.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    /** The color the theme gives the attribute, else the fallback color resource. */
    public static int resolveColor(Context context, int attr, int defaultColorId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true))
            return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
        return context.getResources().getColor(defaultColorId, context.getTheme());
    }

    /** The resource id the theme gives the attribute, else the fallback. */
    public static int resolveResource(Context context, int attr, int defaultId) {
        TypedValue value = new TypedValue();
        // An attribute that resolves to an inline value with no resource id also yields the
        // fallback.
        return context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0 ? value.resourceId : defaultId;
    }

    public static ColorStateList colorStateListFor(int color) {
        return ColorStateList.valueOf(color);
    }
}
