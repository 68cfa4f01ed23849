/*
 * Feeds contact-list rows to an Android list view and narrows them by typed text. setItems stores
 * a copy as the full list and shows all of it. The filter scans that full list, builds the
 * matching subset, and publishResults swaps it in as the shown list, which every position-based
 * method then reads. getView reuses a recycled view's holder or creates one from the item's view
 * type, binds the item, and for contact rows sets the divider from the row below.
 */
package ru.pelraro.instantmessanger.flat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.AndroidUtils;

/**
 * Rows of a contact list; the filter keeps the contacts whose name or id holds the typed text.
 */
public class ItemAdapter<T extends ContactListItem> extends BaseAdapter implements Filterable {
    protected final Context context;
    /**
     * Full list that the filter searches; setItems replaces it with a new copy rather than
     * changing it in place.
     */
    private List<T> allItems = new ArrayList<>();
    /**
     * Shown list; it starts as the same list as allItems and becomes the filter's result once that
     * is published.
     */
    private List<T> items = allItems;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Read once, so a setItems call made while filtering runs does not change the list
            // being scanned.
            List<T> source = allItems;
            List<T> found = new ArrayList<>();
            // A null query counts as empty, and an empty query keeps every item, even one without
            // a contact; otherwise the text is lowercased once, so "Be" becomes "be" and matches a
            // display name "Ben".
            String text = query == null ? "" : query.toString().toLowerCase(Locale.getDefault());
            for (T item : source) {
                IMContact contact = item.getContact();
                // With non-empty text, a row whose getContact is null never matches.
                if (TextUtils.isEmpty(text) || contact != null && (contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(text)
                        || contact.getContactId().toLowerCase(Locale.getDefault()).contains(text))) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence query, FilterResults results) {
            items = (List<T>) results.values;
            // An empty result invalidates the data set rather than reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<? extends T> list) {
        // The copy detaches the adapter from later changes to the caller's list; any filter result
        // is dropped and all items show again.
        allItems = new ArrayList<>(list);
        items = allItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when filtering shifts the rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal that getItemViewType can return.
        return ItemType.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType().ordinal();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        T item = getItem(position);
        // A recycled view comes from a row of the same view type, because getItemViewType reports
        // the item's type ordinal.
        ContactListItem.Holder holder = view == null ? item.getViewType().createHolder(context, parent) : item.getHolder(view);
        holder.bind(item);
        if (holder instanceof ContactRowItem.Holder) {
            bindHolder((ContactRowItem.Holder) holder, position);
        }
        return holder.getView();
    }

    /**
     * A contact row shows its divider when another contact row follows.
     */
    protected void bindHolder(ContactRowItem.Holder holder, int position) {
        // The last row never shows a divider, and a following row whose getContact is null hides
        // it as well.
        AndroidUtils.setVisibleOrGone(holder.divider, position + 1 < getCount() && getItem(position + 1).getContact() != null);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
