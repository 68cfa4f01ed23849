/*
 * View pager whose swiping can be turned off. While enabled is false, both touch handlers return
 * false without calling the pager. An IllegalArgumentException thrown by the pager's touch
 * handling is caught and reported as an unhandled event.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.booking.rtlviewpager.RtlViewPager;

public class LockableRtlViewPager extends RtlViewPager
{
    /**
     * Public and also set through setSwipeEnabled. It is read on every touch event.
     */
    public boolean enabled = true;

    public LockableRtlViewPager(Context context) {
        super(context);
    }

    public LockableRtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        try
        {
            // The && stops the pager from seeing any event while swiping is disabled.
            return enabled && super.onInterceptTouchEvent(event);
        }
        catch(IllegalArgumentException e)
        {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            return enabled && super.onTouchEvent(event);
        }
        catch(IllegalArgumentException e)
        {
            return false;
        }
    }

    public void setSwipeEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
