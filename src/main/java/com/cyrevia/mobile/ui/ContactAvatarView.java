/*
 * Shows whatever the avatar load hands its listener: the loaded bitmap, or the default avatar
 * resource. When the view is marked official, onDraw paints a filled circle over the image with a
 * radius of one eighth of the width, placed in the bottom-right corner. On a 96x96 view the radius
 * is 12 and the centre is (84, 84).
 */
package com.cyrevia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;

/**
 * A contact's avatar; official accounts get a mark in the corner.
 */
public class ContactAvatarView extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean officialAccount;
    /**
     * One listener per view, returned by getContactListener, so every load result passed to it
     * lands in this view.
     */
    private final ImageLoadListener contactListener = new ImageLoadListener() {
        @Override
        public void onAvatarLoaded(Bitmap bitmap, boolean fromCache) {
            setImageBitmap(bitmap);
        }

        @Override
        public void useDefaultAvatar() {
            setImageResource(R.drawable.avatar_default);
        }
    };

    public ContactAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.rgb(33, 150, 243));
    }

    /**
     * Shows what an avatar load of the contact gives.
     */
    public ImageLoadListener getContactListener() {
        return contactListener;
    }

    public void setOfficialAccount(boolean official) {
        // Redraws only when the value actually changes.
        if (officialAccount != official) {
            officialAccount = official;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (officialAccount) {
            float r = getWidth() / 8f;
            canvas.drawCircle(getWidth() - r, getHeight() - r, r, badgePaint);
        }
    }
}
