/*
 * Positions a message's child views, supplied by abstract getters, in stacked horizontal bands: an
 * optional centered date, an optional name, a row of avatar, content and a time/forward column,
 * and an optional head view beneath. onMeasure walks the bands in that order with the inner
 * Measurer, which tracks the current band's width and height and adds each finished band's height
 * to the total. onLayout then places each child from its measured size, moving y down from the top
 * padding. setAlignment must run before layout, and setFixedContentWidth changes how the content
 * view is measured.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.util.AndroidUtils;

public abstract class MessageLayout extends ViewGroup {
    /**
     * CENTER places only date, content and head; a name, avatar or time view with CENTER makes
     * onLayout throw.
     */
    protected enum Alignment {
        LEFT, CENTER, RIGHT
    }

    private final Measurer measurer = new Measurer();
    private Alignment alignment;
    private int fixedContentWidth;
    /**
     * Read once in the constructors; setAlignment uses it to mirror LEFT and RIGHT.
     */
    boolean rtl;

    public MessageLayout(Context context) {
        super(context);
        updateRtl();
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateRtl();
    }

    private void updateRtl() {
        rtl = AndroidUtils.isRtlLayout(getContext());
    }

    /**
     * Gets the head view or {@code null}. Head view aligned left
     * and located under other views.
     */
    protected abstract View getHeadView();

    /**
     * Gets the date view or {@code null}. Date view is centered
     * horizontally and located on top.
     */
    protected abstract View getDateView();

    /**
     * Gets the name view or {@code null}. Name view aligned
     * according to message alignment and located under date view.
     * It is unsupported with center alignment.
     */
    protected abstract View getNameView();

    /**
     * Gets the content view. Content view aligned
     * according to message alignment.
     */
    protected abstract View getContentView();

    /**
     * Gets the avatar view or {@code null}. Avatar view aligned
     * according to message alignment. It located right under name view.
     */
    protected abstract View getAvatarView();

    /**
     * Gets the time view or {@code null}. Time view aligned
     * according to message alignment. It located next to
     * content view.
     */
    protected abstract View getTimeView();

    /**
     * Gets the forward text view or {@code null}. Forward text view aligned
     * according to message alignment. It located next to content view,
     * centered vertically relative to it.
     */
    protected abstract View getForwardView();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // alignment stays null until setAlignment has been called, so layout cannot pick a side.
        if (alignment == null) {
            throw new IllegalStateException("You should call setAlignment");
        }

        // Child coordinates are relative to this view, so the usable horizontal range is 0 to
        // width.
        final int width = r - l;
        int y;

        { // date view
            final View dateView = getDateView();
            if (dateView == null) {
                // With no date view the next band starts right at the top padding.
                y = getPaddingTop();
            } else {
                final int dateWidth = dateView.getMeasuredWidth(),
                        dateHeight = dateView.getMeasuredHeight();
                final int x = centerOffset(width, dateWidth);
                final int top = getPaddingTop();
                y = top + dateHeight;

                dateView.layout(x, top, x + dateWidth, y);
            }
        }

        { // name view
            final View nameView = getNameView();
            if (nameView != null) {
                switch (alignment) {
                    case LEFT: {
                        layoutLeft(nameView, getPaddingLeft(), y);
                    }
                    break;
                    case RIGHT: {
                        layoutRight(nameView, width - getPaddingRight(), y);
                    }
                    break;
                    case CENTER: {
                        throw new IllegalStateException("Name view is unsupported with center alignment");
                    }
                    default:
                        throw new IllegalStateException("Unknown alignment: " + alignment);
                }
                // The avatar/content row starts below the name view's bottom edge.
                y = nameView.getBottom();
            }
        }

        // x is left edge of avatar and later left edge of content
        // for left alignment, for right alignment is a right edge
        switch (alignment) {
            case LEFT: {
                int x = getPaddingLeft();
                // Each layoutLeft returns the right edge of what it placed, so views follow each
                // other; a null view is skipped and x is unchanged. Example: padding 8, avatar 40,
                // content 200 puts avatar at 8..48, content at 48..248 and the time view from 248.
                x = layoutLeft(getAvatarView(), x, y);
                x = layoutLeft(getContentView(), x, y);

                layoutLeft(getTimeView(), x, y);

                View forwardView = getForwardView();
                if (forwardView != null) {
                    // Centers the forward view vertically on the content: content 100 high and
                    // forward 20 high give y2 = y + 40. It starts at the same x as the time view.
                    int y2 = y + (getContentView().getMeasuredHeight() / 2 - forwardView.getMeasuredHeight() / 2);
                    layoutLeft(forwardView, x, y2);
                }

            }
            break;
            case RIGHT: {
                int x = width - getPaddingRight();
                // Mirror of the LEFT case: x is a right edge and each layoutRight returns the left
                // edge of what it placed.
                x = layoutRight(getAvatarView(), x, y);
                x = layoutRight(getContentView(), x, y);

                layoutRight(getTimeView(), x, y);

                View forwardView = getForwardView();
                if (forwardView != null) {
                    int y2 = y + (getContentView().getMeasuredHeight() / 2 - forwardView.getMeasuredHeight() / 2);
                    layoutRight(forwardView, x, y2);
                }
            }
            break;
            case CENTER: {
                // In this branch only the content view is positioned; the forward view is not laid
                // out.
                if (getAvatarView() != null) {
                    throw new IllegalStateException("No implementation of avatar layout");
                }
                if (getTimeView() != null) {
                    throw new IllegalStateException("No implementation of time layout");
                }

                { // content view
                    // center alignment uses full container width
                    final View contentView = getContentView();
                    final int contentX = centerOffset(width, contentView.getMeasuredWidth());

                    contentView.layout(contentX, y, contentX + contentView.getMeasuredWidth(),
                            y + contentView.getMeasuredHeight());
                }
            }
            break;
            default:
                throw new IllegalStateException("Unknown alignment: " + alignment);
        }

        View headView = getHeadView();
        if (headView != null) {
            // The head view goes below the lowest of content, avatar and time, always at the left
            // padding whatever the alignment.
            int y2 = getContentView().getBottom();
            View avatarView = getAvatarView();
            if (avatarView != null) {
                y2 = Math.max(y2, avatarView.getBottom());
            }
            View timeView = getTimeView();
            if (timeView != null) {
                y2 = Math.max(y2, timeView.getBottom());
            }

            final int headWidth = headView.getMeasuredWidth(),
                    headHeight = headView.getMeasuredHeight();
            final int x = getPaddingLeft();

            headView.layout(x, y2, x + headWidth, y2 + headHeight);
        }
    }

    /**
     * Places the view with its left edge at x and top at y, returning its right edge so calls can
     * be chained.
     */
    private static int layoutLeft(View view, int x, int y) {
        if (view == null) {
            return x;
        }

        int r = x + view.getMeasuredWidth(),
                b = y + view.getMeasuredHeight();
        view.layout(x, y, r, b);
        return r;
    }

    /**
     * Places the view with its right edge at x and top at y, returning its left edge.
     */
    private static int layoutRight(View view, int x, int y) {
        if (view == null) {
            return x;
        }

        int l = x - view.getMeasuredWidth(),
                b = y + view.getMeasuredHeight();
        view.layout(l, y, x, b);
        return l;
    }

    /**
     * Centers within the padded area. Example: width 300, padding 10 each side, content 100 gives
     * (300 - 20 - 100) / 2 + 10 = 100; an odd leftover is truncated by integer division.
     */
    private int centerOffset(int containerWidth, int contentWidth) {
        return (containerWidth - getPaddingLeft() - getPaddingRight() - contentWidth) / 2
                + getPaddingLeft();
    }

    @Override
    protected void onMeasure(int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // One Measurer is reused across passes, so its running totals are reset below before any
        // child is measured.
        final Measurer measurer = this.measurer;
        // getMode reduces every mode to AT_MOST or UNSPECIFIED, and the size excludes padding, so
        // children are offered at most the inner space.
        measurer.widthMode = measurer.getMode(parentWidthMeasureSpec);
        measurer.maxWidth = MeasureSpec.getSize(parentWidthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        measurer.heightMode = measurer.getMode(parentHeightMeasureSpec);
        measurer.maxHeight = MeasureSpec.getSize(parentHeightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();

        // Clamped so a padding larger than the parent height never yields a negative height for
        // children.
        if (measurer.maxHeight < 0) {
            measurer.maxHeight = 0;
        }
        measurer.totalWidth = 0;
        measurer.totalHeight = 0;
        measurer.lineWidth = 0;
        measurer.lineHeight = 0;

        // date
        measurer.addChild(getDateView());
        // Each newLine closes a band, adding its height to totalHeight before the next band
        // starts.
        measurer.newLine();

        // name
        measurer.addChild(getNameView());
        measurer.newLine();

        // avatar
        measurer.addChild(getAvatarView());

        View timeView = getTimeView();
        View forwardView = getForwardView();
        // Time and forward views are treated as one column: its width is the wider of the two and
        // its height their sum. Example: time 40x20 and forward 60x16 add 60 to the line width and
        // make the line at least 36 high. This runs before the content is measured, so the content
        // gets less width.
        if (timeView != null || forwardView != null) {
            int timeWidth = 0;
            int timeHeight = 0;
            if (timeView != null) {
                measurer.measureChild(timeView);
                timeWidth = timeView.getMeasuredWidth();
                timeHeight = timeView.getMeasuredHeight();
            }

            int forwardWidth = 0;
            int forwardHeight = 0;
            if (forwardView != null) {
                measurer.measureChild(forwardView);
                forwardWidth = forwardView.getMeasuredWidth();
                forwardHeight = forwardView.getMeasuredHeight();
            }
            measurer.lineWidth += Math.max(timeWidth, forwardWidth);
            measurer.lineHeight = Math.max(timeHeight + forwardHeight, measurer.lineHeight);

        }
        // content
        if (fixedContentWidth == 0) {
            measurer.addChild(getContentView());
        } else {
            View view = getContentView();
            int maxWidth = fixedContentWidth;
            // The fixed width is capped at the space left on the line. Example: maxWidth 300,
            // lineWidth 100, fixed 250 gives 200.
            if (maxWidth > measurer.maxWidth - measurer.lineWidth) {
                maxWidth = measurer.maxWidth - measurer.lineWidth;
            }

            // EXACTLY forces the content to take the chosen width.
            int widthMode = MeasureSpec.EXACTLY;
            int heightMode;

            int widthSize = maxWidth;
            int heightSize;
            LayoutParams lp = view.getLayoutParams();
            if (lp.height >= 0) {
                heightSize = lp.height;
                heightMode = MeasureSpec.EXACTLY;
            } else {
                // Height follows the same rule as Measurer.measureChild: explicit layout height
                // exactly, otherwise the remaining height, or 0 when unconstrained.
                heightSize = measurer.heightMode == MeasureSpec.UNSPECIFIED ? 0
                        : (measurer.maxHeight - measurer.totalHeight);
                heightMode = measurer.heightMode;
            }

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

            view.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            measurer.accumulate(view);
        }
        measurer.newLine();

        // head
        measurer.addChild(getHeadView());
        measurer.newLine();

        // Padding was subtracted from the available size at the start, so it is added back for the
        // view's own size.
        measurer.totalWidth += getPaddingLeft() + getPaddingRight();
        measurer.totalHeight += getPaddingTop() + getPaddingBottom();

        if (measurer.widthMode == MeasureSpec.EXACTLY) {
            measurer.totalWidth = measurer.maxWidth;
        }
        if (measurer.heightMode == MeasureSpec.EXACTLY) {
            measurer.heightMode = measurer.maxHeight;
        }

        setMeasuredDimension(measurer.totalWidth, measurer.totalHeight);
    }

    /**
     * In a right-to-left layout LEFT and RIGHT are swapped, so callers pass the left-to-right
     * alignment; CENTER is kept.
     */
    protected void setAlignment(Alignment alignment) {
        this.alignment = alignment;
        if (rtl) {
            switch (alignment) {
                case LEFT:
                    this.alignment = Alignment.RIGHT;
                    break;
                case RIGHT:
                    this.alignment = Alignment.LEFT;
                    break;
                default:
                    break;
            }
        }
    }

    protected void setFixedContentWidth(int fixedContentWidth) {
        // Returns early on an unchanged value so no layout request is issued.
        if (this.fixedContentWidth == fixedContentWidth) {
            return;
        }
        this.fixedContentWidth = fixedContentWidth;
        // getContentView must not return null here, since requestLayout is called on it directly.
        getContentView().requestLayout();
    }

    /**
     * Running size state for one onMeasure pass; a "line" is one horizontal band of children.
     */
    private final class Measurer {
        int widthMode, heightMode; // measure modes
        int maxWidth, maxHeight; // maximum available size
        int lineWidth, lineHeight; // total width and height of current line
        int totalWidth, totalHeight; // total width and height for whole layout

        int getMode(int measureSpec) {
            // any mode other than UNSPECIFIED is treated as AT_MOST
            return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;
        }

        /**
         * A null child adds nothing, so optional views can be passed straight from their getters.
         */
        public void addChild(View child) {
            if (child == null) {
                return;
            }
            measureChild(child);
            accumulate(child);
        }

        /**
         * A non-negative layout size is used as an exact spec; otherwise the child gets what
         * remains: width maxWidth - lineWidth and height maxHeight - totalHeight, or size 0 when
         * the mode is UNSPECIFIED. Example: maxWidth 300 with a 40-wide avatar already on the line
         * offers AT_MOST 260. The child's layout params must not be null.
         */
        void measureChild(View child) {
            final int childWidthMode,
                    childHeightMode,
                    childWidth,
                    childHeight;

            LayoutParams lp = child.getLayoutParams();
            if (lp.width >= 0) {
                childWidth = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            } else {

                childWidth = widthMode == MeasureSpec.UNSPECIFIED ? 0 : (maxWidth - lineWidth);
                childWidthMode = widthMode;
            }
            if (lp.height >= 0) {
                childHeight = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else {
                childHeight = heightMode == MeasureSpec.UNSPECIFIED ? 0
                        : (maxHeight - totalHeight);
                childHeightMode = heightMode;
            }

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, childWidthMode);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, childHeightMode);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        /**
         * Children in a band sit side by side, so widths add up while the band height is the
         * tallest child.
         */
        void accumulate(View view) {
            lineWidth += view.getMeasuredWidth();
            lineHeight = Math.max(view.getMeasuredHeight(), lineHeight);
        }

        /**
         * totalWidth becomes the larger of the available width and this band's width, then the
         * band counters are reset for the next band.
         */
        public void newLine() {
            totalHeight += lineHeight;
            totalWidth = Math.max(maxWidth, lineWidth);

            lineWidth = lineHeight = 0;
        }
    }
}
