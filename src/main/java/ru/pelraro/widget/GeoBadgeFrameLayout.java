/*
 * Shows one badge image inside this group and places it by the badge's fractional position.
 * setBadge stores the badge, applies its dp padding to the inner ImageView, loads the badge image
 * through the app image loader with options built once in initViews, and asks for a new layout.
 * Passing null goes through clearBadge instead. onMeasure sizes the group to the child plus
 * margins and padding, then onLayout moves the child by scaling the free space by the badge
 * position. Nothing is repositioned while no badge is set.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrevia.mobile.photoeditor.badges.Badge;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.util.AndroidUtils;

public class GeoBadgeFrameLayout extends ViewGroup
{
    /**
     * Current badge, or null when nothing is shown. onLayout leaves the child untouched while this
     * is null.
     */
    private Badge badge;
    /**
     * Built once in initViews and reused for every load started by setBadge.
     */
    private ImageOptions imageOptions;
    /**
     * The only child. It is created in initViews and its layout params are MarginLayoutParams,
     * which onMeasure casts back to.
     */
    private ImageView badgeView;

    public GeoBadgeFrameLayout(Context context)
    {
        super(context);
        initViews();
    }

    public GeoBadgeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from both constructors, so badgeView and imageOptions are non-null before any other
     * member is called.
     */
    private void initViews()
    {
        badgeView = new ImageView(getContext());
        badgeView.setScaleType(ImageView.ScaleType.CENTER);
        // The params must be MarginLayoutParams, because onMeasure casts the child's params to
        // that type and would throw ClassCastException with plain LayoutParams.
        addView(badgeView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.context = getContext();
        ImageOptions.ImageOptionsBuilder sizedBuilder = builder.setSize(Integer.MIN_VALUE, Integer.MIN_VALUE);
        sizedBuilder.scaleMode = ImageOptions.ImageScaleMode.CENTER_CROP;
        sizedBuilder.type = ImageOptions.ImageOptionsType.BADGE;
        imageOptions = sizedBuilder.build();
    }

    /**
     * Resets the badge and also calls the image loader's clear for badgeView before removing the
     * drawable. A load started by an earlier setBadge is therefore not left bound to the view.
     */
    public final void clearBadge()
    {
        badge = null;
        App.getImageLoader().clear(badgeView);
        badgeView.setImageDrawable(null);
    }

    public Badge getBadge()
    {
        return badge;
    }

    public ImageView getBadgeView()
    {
        return badgeView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        ImageView childView = this.badgeView;
        // A gone child or a missing badge keeps the child where it was last laid out.
        if(childView.getVisibility() == View.GONE || badge == null)
        {
            return;
        }
        int childWidth = childView.getMeasuredWidth();
        int childHeight = childView.getMeasuredHeight();
        Badge.BadgePosition position = badge.getPosition();
        float width = getWidth();
        // The x fraction scales the free width. For example, width 300, child 100 and x 0.5 give
        // (int)(0.5 * 200) = 100, which centres the child; x 0 hugs the left edge and x 1 the
        // right edge.
        int layoutLeft = (int)(position.x * (width - childWidth));
        Badge.BadgePosition verticalPosition = badge.getPosition();
        float height = getHeight();
        // Same rule vertically. For example, height 400, child 100 and y 1 give top 300, the
        // bottom edge.
        int layoutTop = (int)(verticalPosition.y * (height - childHeight));
        childView.layout(layoutLeft, layoutTop, layoutLeft + childWidth, layoutTop + childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        View childView = this.badgeView;
        if(childView.getVisibility() != View.GONE)
        {
            // The child is measured against the full specs with no used space, because it is the
            // only child.
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            maxWidth = Math.max(maxWidth, childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // The child's too-small flags are carried into resolveSizeAndState. For the height
            // call they are shifted into the height bits below.
            childState = combineMeasuredStates(childState, childView.getMeasuredState());
        }

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        // The wanted size is the child plus its margins plus this view's padding, but never less
        // than the suggested minimum.
        maxHeight = Math.max(maxHeight + verticalPadding, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth + horizontalPadding, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    public void setBadge(Badge value)
    {
        badge = value;
        if(badge != null)
        {
            // A badge without padding gets a new BadgePadding written onto the caller's own Badge
            // object.
            if(badge.padding == null)
            {
                badge.padding = new Badge.BadgePadding();
            }
            Badge.BadgePadding padding = badge.padding;
            // The badge padding is in dp and is converted to pixels before it is applied to the
            // image view.
            badgeView.setPadding(
                    AndroidUtils.dpToPx(padding.left)
                    , AndroidUtils.dpToPx(padding.top)
                    , AndroidUtils.dpToPx(padding.right)
                    , AndroidUtils.dpToPx(padding.bottom));
            String url = badge.getImageUrl();
            App.getImageLoader().load(url, badgeView, imageOptions);
            // A layout is requested so onLayout positions the child from the new badge's position.
            requestLayout();
        }
        else
        {
            // A null badge clears the view the same way an explicit clearBadge call does.
            clearBadge();
        }
    }
}
