/*
 * Serves items to a RecyclerView using the types built by AdapterBuilder. A position's view type
 * is the index of its type, and that index also selects the view factory, id provider and binder.
 */
package com.cyrevia.mobile.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of items; an item is of the last added type that matches it.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AdapterBuilder.ItemTypeBuilder> types;
    private List<?> items = new ArrayList<>();

    ItemAdapter(List<AdapterBuilder.ItemTypeBuilder> types) {
        this.types = types;
        // Stable ids come from each type's idProvider through getItemId.
        setHasStableIds(true);
    }

    public void setItems(List<?> items) {
        // The list is stored as given; notifyDataSetChanged redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Searching from the end lets later types override earlier ones: with types [default,
        // text], a text item gets 1 and anything else gets 0; an item that no type matches throws.
        for (int i = types.size() - 1; i >= 0; i--) {
            if (types.get(i).matcher.matches(item)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No item type for " + item);
    }

    @Override
    public long getItemId(int position) {
        // getItemViewType runs again here, so a matcher must give the same answer for an item
        // every time.
        return types.get(getItemViewType(position)).idProvider.getId(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(types.get(viewType).viewFactory.create(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        types.get(holder.getItemViewType()).binder.bind(holder.itemView, items.get(position));
    }
}
