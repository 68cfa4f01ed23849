/*
 * Handles clicks on the sidebar's title row. If the contact is in the contact list, it asks for
 * delete confirmation; otherwise it removes the contact directly. Both actions run on the
 * sidebar's activity.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.View;

import ru.pelraro.util.ContactPermissions;

final class ContactInfoClickListener implements View.OnClickListener {
    final ChatSidebar sidebar;

    ContactInfoClickListener(ChatSidebar sidebar) {
        super();
        this.sidebar = sidebar;
    }

    public void onClick(View v) {
        if(this.sidebar.contact.isInContactList()) {
            ContactPermissions.confirmDelete(this.sidebar.activity, this.sidebar.contact);
        } else {
            ContactPermissions.removeContact(this.sidebar.activity, this.sidebar.contact);
        }
    }
}
