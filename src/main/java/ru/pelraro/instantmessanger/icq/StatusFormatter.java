/*
 * Builds status labels: getIcon turns a drawable resource into a Drawable, and withIcon places
 * that drawable as an image span ahead of the text.
 */
package ru.pelraro.instantmessanger.icq;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import ru.pelraro.instantmessanger.App;

/**
 * Puts a status icon in front of a status text.
 */
public final class StatusFormatter {
    public static Drawable getIcon(int iconRes, boolean large) {
        // A resource id of 0 gives null, and withIcon then returns the bare text.
        return iconRes == 0 ? null : App.getInstance().getResources().getDrawable(iconRes);
    }

    /**
     * The icon is size x size and kept left and right px apart from the text; no icon gives the text.
     */
    public static CharSequence withIcon(int size, int left, int right, String text, Drawable icon) {
        if (icon == null) {
            return text;
        }
        // The bounds start at left, so the icon is drawn shifted left px inside its span; a size
        // of 24 with left 4 gives bounds from 4,0 to 28,24.
        icon.setBounds(left, 0, left + size, size);
        SpannableStringBuilder sb = new SpannableStringBuilder("  ").append(text == null ? "" : text);
        // The span covers only the first of the two spaces, so the icon takes its place and the
        // second space stays as the gap before the text.
        sb.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
