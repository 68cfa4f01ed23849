/*
 * Base type for contact-list rows: each row reports its view type, which builds its Holder, and a
 * stable id. The Holder stores itself in its view's tag, so a recycled row view can return its
 * holder through getHolder.
 */
package ru.pelraro.instantmessanger.flat;

import android.view.View;

/**
 * A row of the contact lists: its view type, a stable id and the holder that shows it.
 */
public abstract class ContactListItem extends ListItem {
    public abstract ItemType getViewType();

    public abstract long getId();

    /**
     * The holder kept with a view that getViewType().createHolder made.
     */
    public Holder getHolder(View view) {
        return (Holder) view.getTag();
    }

    /**
     * The views of one row, kept in the row's tag.
     */
    public abstract static class Holder {
        public final View view;

        protected Holder(View view) {
            this.view = view;
            // The tag is how getHolder finds this holder again when the list hands back a recycled
            // view.
            view.setTag(this);
        }

        public View getView() {
            return view;
        }

        public abstract void bind(ContactListItem item);
    }
}
