/*
 * Linear layout that runs an extra measuring pass when its last child is flagged as too small,
 * while keeping the size from its first pass for itself.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PreviewLayout extends LinearLayout
{

    public PreviewLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * When the last child reports it is too small, the other children are measured
     * without it and the last child gets the remaining height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Requires at least one child; with none, view is null and the next call throws.
        View view = getChildAt(getChildCount() - 1);
        int visibility = view.getVisibility();
        if (visibility == View.GONE)
        {
            return;
        }

        boolean needsRemeasure = ((view.getMeasuredHeightAndState() & MEASURED_STATE_TOO_SMALL) != 0);
        if (!needsRemeasure)
        {
            return;
        }

        // The spec size minus the child's height, with the same mode. For example, spec 800 and
        // child 300 leave 500 for the other children.
        int exactSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - (view.getMeasuredHeight() & MEASURED_SIZE_MASK), MeasureSpec.getMode(heightMeasureSpec));

        // The first-pass size is saved because the next super.onMeasure overwrites it.
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        // Hiding the child makes super measure only the other children.
        view.setVisibility(View.GONE);
        super.onMeasure(widthMeasureSpec, exactSpec);

        view.setVisibility(visibility);
        // The child gets what the others leave. For example, first pass 800 and others 450 give
        // the child 350.
        int viewHeightExact = parentHeight - getMeasuredHeight();
        int viewHeightSpec = MeasureSpec.makeMeasureSpec(viewHeightExact, MeasureSpec.getMode(exactSpec));
        view.measure(widthMeasureSpec, viewHeightSpec);

        // The group keeps the size from its first pass.
        setMeasuredDimension(parentWidth, parentHeight);
    }
}
