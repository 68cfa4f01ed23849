/*
 * Shows a dialog titled with the contact's name. Only the positive button acts, clearing the
 * ignore flag through the contact's own profile; cancel just closes the dialog.
 */
package ru.pelraro.instantmessanger.flat.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.ui.AppDialog;

/**
 * Tells that a contact is ignored and offers to take it off the ignore list.
 */
public final class IgnoredContactDialog {
    private final Context context;
    private final IMContact contact;

    public IgnoredContactDialog(Context context, IMContact contact) {
        this.context = context;
        this.contact = contact;
    }

    public void show() {
        new AppDialog.Builder(context).setTitle(contact.getDisplayName()).setMessage(R.string.ignored_contact_text)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ignored_contact_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the contact's own profile, not the current one, so the change goes
                        // to the account the contact belongs to.
                        contact.getProfile().setIgnored(contact, false);
                    }
                }).show();
    }
}
