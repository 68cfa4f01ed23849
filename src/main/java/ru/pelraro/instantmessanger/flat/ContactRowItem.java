/*
 * Contact rows keep one IMContact and take their name and id from it. Their Holder finds the
 * avatar, name, status icon, check box and divider in the contact_row layout and fills them from a
 * contact. It can be bound either as a list row, which is never selectable, or directly with
 * explicit selection flags.
 */
package ru.pelraro.instantmessanger.flat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.ui.ContactAvatarView;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ContactResources;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.AndroidUtils;

/**
 * A row that shows a contact: avatar, name, status icon and, in selectable lists, a check mark.
 */
public abstract class ContactRowItem extends ContactListItem {
    protected final IMContact contact;

    protected ContactRowItem(IMContact contact) {
        this.contact = contact;
    }

    @Override
    public IMContact getContact() {
        return contact;
    }

    @Override
    public String getName() {
        return contact.getDisplayName();
    }

    @Override
    public long getId() {
        // The id is the int hash of the contact id widened to long, so two contacts whose ids hash
        // alike get the same row id.
        return contact.getContactId().hashCode();
    }

    public static final class Holder extends ContactListItem.Holder {
        public final ContactAvatarView contactView;
        final TextView name;
        final ImageView status;
        final CheckBox checker;
        final View divider;

        public Holder(View view) {
            super(view);
            contactView = (ContactAvatarView) view.findViewById(R.id.contact_avatar);
            name = (TextView) view.findViewById(R.id.contact_name);
            status = (ImageView) view.findViewById(R.id.statusIcon);
            checker = (CheckBox) view.findViewById(R.id.checker);
            divider = view.findViewById(R.id.contact_divider);
        }

        @Override
        public void bind(ContactListItem item) {
            // When bound from a list, a row never shows a check box and is never marked as
            // checked.
            bind(item.getContact(), false, false);
        }

        /**
         * The status icon is the contact's mask with its stroke from ContactResources behind it.
         */
        public void bind(IMContact contact, boolean selectable, boolean selected) {
            name.setText(contact.getDisplayName());
            int mask = contact.getStatusIconRes();
            status.setImageResource(mask);
            // The mask resource is the key into statusIconPairs, and the stroke drawable found
            // there is set as the icon's background.
            status.setBackgroundResource(ContactResources.statusIconPairs.get(mask));
            // The check box is hidden in non-selectable lists, but its checked state is still set
            // on every bind.
            AndroidUtils.setVisibleOrGone(checker, selectable);
            checker.setChecked(selected);
            // The contact's avatar is requested through the avatar controller, which delivers it
            // to the listener of this row's avatar view.
            AppComponents.avatarController.loadAvatar(contact, contactView.getContactListener());
        }
    }
}
