/*
 * Builds a placeholder avatar drawable for a contact: a circle in a colour picked from the contact
 * id, holding the first letter of its name in white. The name falls back to the contact id when
 * empty.
 */
package ru.pelraro.instantmessanger.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Avatars drawn for contacts that have no picture: a coloured circle with the name's first letter.
 */
public final class ContactAvatars {
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};

    public static Drawable getDefaultAvatar(IMContact contact) {
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            name = contact.getContactId();
        }
        final String letter = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
        // Math.abs makes a negative remainder usable: a hashCode of -7 gives -7 % 6 = -1, so
        // COLORS[1]. The same id always gets the same colour.
        final int color = COLORS[Math.abs(contact.getContactId().hashCode() % COLORS.length)];
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect b = getBounds();
                // The circle fits the shorter side; for 96x96 bounds r is 48, text size 48 and the
                // baseline sits 16 below the centre, so the letter looks centred.
                float r = Math.min(b.width(), b.height()) / 2f;
                paint.setColor(color);
                canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(r);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(letter, b.exactCenterX(), b.exactCenterY() + r / 3, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter filter) {
                paint.setColorFilter(filter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
