/*
 * Removes every character style span, such as bold or color, from the whole text. Paragraph-level
 * spans and the characters themselves are kept.
 */
package ru.pelraro.util;

import android.text.Editable;
import android.text.style.CharacterStyle;
import android.widget.EditText;

/**
 * Keeps typed text plain: styling pasted into the input field is dropped.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    public static void apply(EditText field, Editable text) {
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            text.removeSpan(span);
        }
    }
}
