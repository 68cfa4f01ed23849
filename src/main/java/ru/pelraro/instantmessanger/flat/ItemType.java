/*
 * Each constant is a row view type that ItemAdapter identifies by its ordinal. Contact and
 * NonIcqContact use the default contact_row holder, while the separator and the create-group-chat
 * button inflate their own layouts.
 */
package ru.pelraro.instantmessanger.flat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelraro.instantmessanger.R;

/**
 * The view types of the contact lists; each makes the holder of its rows.
 */
public enum ItemType {
    Contact,
    NonIcqContact,
    ContactListSeparator {
        @Override
        public ContactListItem.Holder createHolder(Context context, ViewGroup parent) {
            return new HeaderItem.Holder(LayoutInflater.from(context).inflate(R.layout.contact_list_header, parent, false));
        }
    },
    CreateGroupChatButton {
        @Override
        public ContactListItem.Holder createHolder(Context context, ViewGroup parent) {
            return new CreateGroupChatItem.Holder(LayoutInflater.from(context).inflate(R.layout.contact_list_create_chat, parent, false));
        }
    };

    /**
     * Contact rows by default.
     */
    public ContactListItem.Holder createHolder(Context context, ViewGroup parent) {
        // The default holder inflates contact_row without attaching it to the parent, leaving that
        // to the list.
        return new ContactRowItem.Holder(LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false));
    }

    /**
     * This is the number of constants, which is 4, one for each possible ordinal view type.
     */
    public static int getCount() {
        return values().length;
    }
}
