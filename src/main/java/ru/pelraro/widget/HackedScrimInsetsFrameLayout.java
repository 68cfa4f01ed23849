/*
 * Frame layout that paints a scrim drawable over the strips covered by the system window insets.
 * The constructor reads the scrim from the styleable attributes and installs a window-insets
 * listener. On each dispatch the listener stores the insets, enables drawing only when there are
 * insets and a scrim, and passes only the bottom inset on to the children. draw paints the normal
 * content and then four scrim strips around the edges. The drawable's callback follows attach and
 * detach so the drawable can invalidate this view.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ru.pelraro.R;

public class HackedScrimInsetsFrameLayout extends FrameLayout {
    /**
     * May be null when the attribute is unset. In that case draw paints nothing extra.
     */
    private Drawable insetScrim;
    /**
     * Null until the first insets dispatch, and draw skips the scrim until then.
     */
    private Rect systemInsets;
    /**
     * One rect reused for all four strips, so draw allocates nothing.
     */
    private Rect tempBounds;

    public HackedScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public HackedScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HackedScrimInsetsFrameLayout(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);

        tempBounds = new Rect();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HackedScrimInsetsFrameLayout,
                defStyle, 0);

        // Index 0 is the first attribute of the HackedScrimInsetsFrameLayout styleable array.
        insetScrim = a.getDrawable(0);
        a.recycle();

        // Drawing stays off until the insets listener finds both insets and a scrim.
        setWillNotDraw(true);

        // The support listener is named in full: the inherited View.OnApplyWindowInsetsListener
        // would shadow its import.
        android.support.v4.view.OnApplyWindowInsetsListener listener =
                new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                if (systemInsets == null) {
                    systemInsets = new Rect();
                }
                systemInsets.set(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                // For example, insets of all zeros, or a null scrim, keep drawing disabled.
                setWillNotDraw(systemInsets.isEmpty() || insetScrim == null);
                // Redraws on the next animation frame so the strips match the new insets.
                ViewCompat.postInvalidateOnAnimation(HackedScrimInsetsFrameLayout.this);
                // Only the bottom inset is passed on to the children
                return insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            }
        };

        ViewCompat.setOnApplyWindowInsetsListener(this, listener);
    }

    @Override
    public void draw(Canvas canvas) {
        // Content is drawn first so the scrim lies on top of it.
        super.draw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        if (systemInsets != null && insetScrim != null) {
            final int sc = canvas.save();
            // The translation cancels the scroll offset, so the strips stay on the view's visible
            // edges while its content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top strip, across the full width.
            tempBounds.set(0, 0, width, systemInsets.top);
            insetScrim.setBounds(tempBounds);
            insetScrim.draw(canvas);

            // Bottom strip, across the full width.
            tempBounds.set(0, height - systemInsets.bottom, width, height);
            insetScrim.setBounds(tempBounds);
            insetScrim.draw(canvas);

            // The side strips run only between the top and bottom strips, so the corners are not
            // painted twice. For example, height 1000 with top 50 and bottom 100 gives a left
            // strip from y 50 to y 900.
            tempBounds.set(0, systemInsets.top, systemInsets.left,
                    height - systemInsets.bottom);
            insetScrim.setBounds(tempBounds);
            insetScrim.draw(canvas);

            // Right strip, using the same vertical span as the left strip.
            tempBounds.set(width - systemInsets.right, systemInsets.top,
                    width, height - systemInsets.bottom);
            insetScrim.setBounds(tempBounds);
            insetScrim.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetScrim != null) {
            // The callback lets the drawable request redraws of this view. It is cleared on detach
            // so the drawable stops pointing at a detached view.
            insetScrim.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetScrim != null) {
            insetScrim.setCallback(null);
        }
    }
}
