/*
 * Wraps a private SharedPreferences file, opened by name, in the AndroidAnnotations helper. Values
 * are read through typed fields with defaults and written through a chained Editor. The overrides
 * here declare the helper's field factories public and only delegate to them, adding no behavior.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Typed fields of one preferences file (the masks list cache, the call count).
 */
public class MaskPreferences extends SharedPreferencesHelper {
    public MaskPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app, and the same name always opens the same file,
        // so two instances built with one name share their data.
        super(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public StringPrefField stringField(String key, String defaultValue) {
        return super.stringField(key, defaultValue);
    }

    @Override
    public IntPrefField intField(String key, int defaultValue) {
        return super.intField(key, defaultValue);
    }

    /**
     * Every call returns a new Editor, so each edit session gets its own batch of changes.
     */
    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /** Collects changes and applies them at once. */
    public static class Editor extends EditorHelper<Editor> {
        public final SharedPreferences.Editor editor;

        public Editor(SharedPreferences preferences) {
            super(preferences);
            // The underlying editor is taken once from the helper and exposed, so callers can put
            // raw values into the same batch the typed fields write to.
            editor = getEditor();
        }

        @Override
        public IntPrefEditorField<Editor> intField(String key) {
            return super.intField(key);
        }

        @Override
        public LongPrefEditorField<Editor> longField(String key) {
            return super.longField(key);
        }

        @Override
        public StringPrefEditorField<Editor> stringField(String key) {
            return super.stringField(key);
        }
    }
}
