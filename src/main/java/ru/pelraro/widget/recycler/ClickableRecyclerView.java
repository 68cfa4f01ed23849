/*
 * Keeps the click and long-click listeners in public fields that ClickableAdapter reads at click
 * time, so a listener can be set or replaced after the adapter is attached. While a field is null,
 * clicks are ignored and long clicks report false.
 */
package ru.pelraro.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import ru.pelraro.widget.ClickableAdapter;

/**
 * A RecyclerView that keeps the row click listeners its ClickableAdapter calls.
 */
public class ClickableRecyclerView extends RecyclerView {
    public ClickableAdapter.OnItemClickListener onItemClickListener;
    public ClickableAdapter.OnItemLongClickListener onItemLongClickListener;

    public ClickableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(ClickableAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ClickableAdapter.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }
}
