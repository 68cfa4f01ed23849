/*
 * Maps every position onto the wrapped adapter by modulo; the pager argument goes unused, and only
 * whole-set change notices are passed on.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stands in for lsjwzh RecyclerViewPager's LoopRecyclerViewPagerAdapter (not served): repeats
 * the wrapped adapter's items without end.
 */
public class LoopRecyclerViewPagerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    final RecyclerView.Adapter<VH> adapter;

    public LoopRecyclerViewPagerAdapter(LoopRecyclerViewPager viewPager, RecyclerView.Adapter<VH> adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        adapter.onBindViewHolder(holder, position % adapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position % adapter.getItemCount());
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
