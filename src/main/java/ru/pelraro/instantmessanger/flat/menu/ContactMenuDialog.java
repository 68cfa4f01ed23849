/*
 * Shows a list dialog titled with the contact's display name and two items, and the index of the
 * picked item decides the action. Index 0 opens the contact's chat through ChatController. Any
 * other index starts the delete dialog of ContactPermissions. Both actions use the activity given
 * to the constructor.
 */
package ru.pelraro.instantmessanger.flat.menu;

import android.content.DialogInterface;

import com.cyrevia.mobile.controller.ChatController;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.ui.AppDialog;

/**
 * The actions on a long-pressed contact: open its chat or delete it.
 */
public final class ContactMenuDialog {
    private final ChatActivity activity;
    private final IMContact contact;

    public ContactMenuDialog(ChatActivity activity, IMContact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    public void show() {
        new AppDialog.Builder(activity).setTitle(contact.getDisplayName())
                .setItems(new CharSequence[]{activity.getString(R.string.contact_menu_chat), activity.getString(R.string.contact_menu_delete)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indices follow the order of the item array, chat first and
                                // delete second, so reordering the array means changing this test
                                // too.
                                if (which == 0) {
                                    ChatController.openChat(activity, contact, null);
                                } else {
                                    ContactPermissions.showDeleteContactDialog(activity, contact);
                                }
                            }
                        }).show();
    }
}
