/*
 * Concrete variant that always offers the Facebook row and offers the phone row only when the
 * device has telephony.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MadUserViewTeaserImpl extends MadUserView {
    public MadUserViewTeaserImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean isPhoneSupported() {
        return hasTelephony;
    }

    @Override
    protected final boolean isFacebookSupported() {
        return true;
    }
}
