/*
 * A text input field based on the AppCompat EditText that is created from a layout with the given
 * attributes.
 */
package ru.pelraro.instantmessanger.emoji;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field for text that may hold emoji.
 */
public class EmojiEditView extends AppCompatEditText {
    public EmojiEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
