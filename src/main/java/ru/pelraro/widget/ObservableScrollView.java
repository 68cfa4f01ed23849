/*
 * Scroll view that reports each scroll change and, after a touch gesture ends, the moment
 * scrolling comes to rest. onTouchEvent tracks whether a finger is down. On up or cancel it
 * records scrollY and posts scrollEndChecker. The checker re-posts itself every 100 ms while the
 * position keeps changing, and calls onScrollStopped once two reads match.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView
{

    /**
     * May be null, in which case both callbacks are skipped and no end checker is posted.
     */
    private ScrollListener scrollListener;
    /**
     * Last scroll position sampled by the end checker.
     */
    private int lastScrollY;
    private boolean isTouching;

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObservableScrollView(Context context)
    {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Events the scroll view does not handle leave the touch state unchanged.
        if (!super.onTouchEvent(ev)) {
            return false;
        }

        // A move during a touch that has not changed the scroll position is consumed with no
        // bookkeeping.
        boolean skipReport = isTouching && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                && getScrollY() == lastScrollY;

        if (skipReport) {
            return true;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouching = false;
                if (scrollListener != null) {
                    lastScrollY = getScrollY();
                    postDelayed(scrollEndChecker, 100);
                }
                break;
        }

        return true;
    }

    private final Runnable scrollEndChecker = new Runnable()
    {
        @Override
        public void run()
        {
            // A new touch stops the checker silently, and the next up posts a fresh one. For
            // example, with lastScrollY 400 and a current 520, it stores 520 and checks again in
            // 100 ms; if it still reads 520, it calls onScrollStopped.
            if (!isTouching) {
                if (lastScrollY != getScrollY()) {
                    lastScrollY = getScrollY();
                    ObservableScrollView.this.postDelayed(this, 100);
                } else {
                    if (scrollListener != null) {
                        scrollListener.onScrollStopped();
                    }
                }
            }
        }
    };

    public void setScrollListener(ScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener
    {
        void onScrolled();

        void onScrollStopped();
    }
}
