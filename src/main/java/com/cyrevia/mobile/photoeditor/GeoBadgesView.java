/*
 * Shows a horizontally paged, looping strip of badges whose measured height never shrinks. It
 * starts on a loop adapter wrapping a BadgeAdapter that holds only Badge.EMPTY. refreshAdapter
 * puts that adapter back, while PhotoEditorView.setBadges swaps in a new BadgeAdapter of real
 * badges. getCurrentBadge reads from whichever BadgeAdapter getAdapter returns, and isValidBadge
 * separates real badges from the two sentinel values.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.cyrevia.mobile.photoeditor.badges.Badge;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import java.util.Collections;
import java.util.List;

public class GeoBadgesView extends LoopRecyclerViewPager {

    public RecyclerView.Adapter<?> pagerAdapter;
    private int maxHeight;

    public GeoBadgesView(Context context) {
        super(context);
        initAdapter();
    }

    public GeoBadgesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter();
    }

    private void initAdapter() {
        pagerAdapter = new com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPagerAdapter<>(this, new BadgeAdapter(Collections.singletonList(Badge.EMPTY)));
    }

    /**
     * True only for a non-null badge that is neither of the sentinels EMPTY and PERMISSION.
     */
    public static boolean isValidBadge(Badge b) {
        return b != null && b != Badge.EMPTY && b != Badge.PERMISSION;
    }

    public final void refreshAdapter() {
        // swapAdapter is called with false, so existing item views are not removed and recycled.
        // The frozen flag read here is set again after the swap, so the layout stays frozen or
        // unfrozen as it was before.
        final boolean locked = isLayoutFrozen();
        // swap in the adapter, keeping the current frozen state
        swapAdapter(pagerAdapter, false);
        setLayoutFrozen(locked);
    }

    public Badge getCurrentBadge() {
        BadgeAdapter innerAdapter = (BadgeAdapter) getAdapter();
        int size = innerAdapter.badges.size();
        int position = getActualCurrentPosition();
        // A position at or past the list size yields null, for example position 3 when the adapter
        // holds 2 badges.
        return position < size ?
                innerAdapter.badges.get(position)
                : null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A height spec smaller than the largest height measured so far is raised to that height,
        // keeping its mode, so the strip never gets shorter.
        if (View.MeasureSpec.getSize(heightSpec) < maxHeight) {
            int mode = MeasureSpec.getMode(heightSpec);
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }
        super.onMeasure(widthSpec, heightSpec);

        int height = getMeasuredHeight();

        // maxHeight only grows: after measuring 300 and then 250, the spec for 250 is raised back
        // to 300.
        if (height >= maxHeight) {
            maxHeight = height;
        }
    }

    public static final class BadgesState extends PhotoEditorController.BadgeListBase {

        public final List<Badge> badges;
        public final int position;

        private BadgesState(List<Badge> badges, int position) {
            this.badges = badges;
            this.position = position;
        }
    }
}
