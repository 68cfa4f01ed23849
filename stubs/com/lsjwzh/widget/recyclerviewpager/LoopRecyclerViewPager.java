package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stands in for lsjwzh RecyclerViewPager's LoopRecyclerViewPager (not served): a horizontal
 * RecyclerView that snaps page by page over a {@link LoopRecyclerViewPagerAdapter}; getAdapter
 * gives the wrapped adapter.
 */
public class LoopRecyclerViewPager extends RecyclerView {
    public LoopRecyclerViewPager(Context context) {
        this(context, null, 0);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    private LoopRecyclerViewPagerAdapter<?> wrap(Adapter adapter) {
        return adapter instanceof LoopRecyclerViewPagerAdapter ? (LoopRecyclerViewPagerAdapter<?>) adapter
                : new LoopRecyclerViewPagerAdapter<>(this, adapter);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unlike the library, which scrolls to the middle of the looped range, the pager stays at
        // position 0, so there is no page before the first one.
        super.setAdapter(adapter == null ? null : wrap(adapter));
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter == null ? null : wrap(adapter), removeAndRecycleExistingViews);
    }

    @Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        return adapter instanceof LoopRecyclerViewPagerAdapter ? ((LoopRecyclerViewPagerAdapter<?>) adapter).adapter : adapter;
    }

    /** The snap helper already flings one page at a time. */
    public void setSinglePageFling(boolean singlePageFling) {
    }

    /** The page shown, as a position in the wrapped adapter. */
    public int getActualCurrentPosition() {
        // With no page fully in view, for example during a scroll, this gives 0.
        int position = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        Adapter adapter = getAdapter();
        return position < 0 || adapter == null || adapter.getItemCount() == 0 ? 0 : position % adapter.getItemCount();
    }
}
