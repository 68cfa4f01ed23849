/*
 * Unlike the library's RtlViewPager, page order is not mirrored under a right-to-left layout
 * direction.
 */
package com.booking.rtlviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stands in for com.booking:rtlviewpager's RtlViewPager (not served): a plain support ViewPager.
 */
public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
