/*
 * Calls hidden PreferenceManager methods by name through reflection. call looks each method up by
 * its exact parameter types, makes it accessible and invokes it, and the public wrappers cast the
 * result. Any failure, including an exception thrown inside the invoked method, is rethrown
 * wrapped in a RuntimeException.
 */
package ru.pelraro.widget.preference;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.lang.reflect.Method;

/**
 * Calls the platform PreferenceManager's package-private members that a preference host outside
 * PreferenceFragment needs.
 */
public final class PreferenceManagerHelper {
    private PreferenceManagerHelper() {
    }

    /**
     * The lookup is repeated on every call. The types must match the declared signature exactly:
     * int.class, not Integer.class, for the resource id.
     */
    private static Object call(PreferenceManager manager, String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(manager, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static PreferenceScreen inflateFromResource(PreferenceManager manager, Context context, int resId, PreferenceScreen screen) {
        return (PreferenceScreen) call(manager, "inflateFromResource", new Class<?>[]{Context.class, int.class, PreferenceScreen.class}, context, resId, screen);
    }

    public static PreferenceScreen getPreferenceScreen(PreferenceManager manager) {
        return (PreferenceScreen) call(manager, "getPreferenceScreen", new Class<?>[0]);
    }

    /** True when the screen changed. */
    public static boolean setPreferences(PreferenceManager manager, PreferenceScreen screen) {
        return (Boolean) call(manager, "setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
    }
}
