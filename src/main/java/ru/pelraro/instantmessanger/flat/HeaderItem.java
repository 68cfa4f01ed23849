/*
 * A section-title row: its name is its title, its id is the title's hash, and its holder puts the
 * title into the text view of contact_list_header.
 */
package ru.pelraro.instantmessanger.flat;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.instantmessanger.R;

/**
 * A section title.
 */
public class HeaderItem extends ContactListItem {
    private final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public ItemType getViewType() {
        return ItemType.ContactListSeparator;
    }

    @Override
    public long getId() {
        // Two headers with the same title get the same id, and a null title would fail here.
        return title.hashCode();
    }

    static final class Holder extends ContactListItem.Holder {
        private final TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }

        @Override
        public void bind(ContactListItem item) {
            text.setText(item.getName());
        }
    }
}
