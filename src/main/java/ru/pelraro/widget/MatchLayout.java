/*
 * Frame layout that hides marked descendants when its content does not fit the given height. After
 * inflation it collects, depth first, every view tagged "hideToMatch", without searching inside
 * tagged views. Each measure first shows all marked views and measures with an unspecified height
 * to get the natural height. If that height exceeds the spec size it hides all of them, then
 * measures again with the real spec.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.AndroidUtils;

public class MatchLayout extends FrameLayout {


    /**
     * Filled once in onFinishInflate, so views added later are never collected.
     */
    private final List<View> matchViews = new ArrayList<>();

    public MatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void collectHideToMatchViews(View view) {
        if ("hideToMatch".equals(view.getTag())) {
            matchViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                View childView = viewGroup.getChildAt(index);
                collectHideToMatchViews(childView);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectHideToMatchViews(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (View matchView : matchViews) {
            AndroidUtils.setVisibleOrGone(matchView, true);
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // For example, spec size 500 and natural height 620 hide every marked view together;
        // nothing is hidden partially.
        if (MeasureSpec.getSize(heightMeasureSpec) < getMeasuredHeight()) {
            for (View matchView : matchViews) {
                AndroidUtils.setVisibleOrGone(matchView, false);
            }
        }

        // The final pass uses the real spec with the marked views in their chosen state.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
