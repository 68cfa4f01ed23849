/*
 * Wraps a ListAdapter so that a RecyclerView can show it. Count, ids, view types and row views are
 * forwarded, and each holder is an empty FrameLayout into which getView puts the row. Data-set
 * notices from the wrapped adapter become full RecyclerView refreshes. Clicks on a frame are
 * turned into an adapter position and passed to the listeners kept on the ClickableRecyclerView
 * this adapter is attached to, if there is one.
 */
package ru.pelraro.widget;

import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import ru.pelraro.widget.recycler.ClickableRecyclerView;

/**
 * Shows a list adapter's rows in a RecyclerView and passes row clicks to the listeners of the
 * ClickableRecyclerView it is attached to.
 */
public class ClickableAdapter<A extends ListAdapter> extends RecyclerView.Adapter<ClickableAdapter.RowHolder> {
    private final A adapter;
    private ClickableRecyclerView listView;

    public ClickableAdapter(A adapter) {
        this.adapter = adapter;
        // RecyclerView refuses to change stable ids once it has observers, so this is done in the
        // constructor, before attachment.
        setHasStableIds(adapter.hasStableIds());
        // Both changed and invalidated map to a full notifyDataSetChanged, because a ListAdapter
        // gives no range information.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any other RecyclerView leaves the reference null, and clicks are then ignored.
        listView = recyclerView instanceof ClickableRecyclerView ? (ClickableRecyclerView) recyclerView : null;
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final RowHolder holder = new RowHolder(frame);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it stays right after
                // items move. NO_POSITION, during a pending layout or a removal, skips the click.
                int position = holder.getAdapterPosition();
                if (listView != null && listView.onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    listView.onItemClickListener.onItemClick(position);
                }
            }
        });
        frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // The long click is consumed only when a listener exists and returns true;
                // otherwise false lets the view fall back to its default handling.
                return listView != null && listView.onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && listView.onItemLongClickListener.onItemLongClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ViewGroup frame = (ViewGroup) holder.itemView;
        // The frame's first child is handed to getView as the view to reuse, following the
        // ListAdapter recycling contract. The frame's content is replaced only when getView
        // returns a different view.
        View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        View row = adapter.getView(position, old, frame);
        if (row != old) {
            frame.removeAllViews();
            frame.addView(row);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }
}
