/*
 * Builds a yes/no confirmation for one contact. create captures the contact and an optional
 * dismiss callback, and show builds and displays an AppDialog whose message depends on whether the
 * contact is a conference. Only the positive button reaches the confirm listener. The negative
 * button just closes the dialog, and closing it by any route then reaches the dismiss handler.
 */
package ru.pelraro.util.dialog;

import android.content.Context;
import android.content.DialogInterface;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.ui.AppDialog;

/**
 * Asks before a contact or conference is deleted together with its chat.
 */
public final class DeleteContactDialog {
    private final IMContact contact;
    private final DismissHandler dismissHandler;

    private DeleteContactDialog(IMContact contact, DismissHandler dismissHandler) {
        this.contact = contact;
        this.dismissHandler = dismissHandler;
    }

    public static DeleteContactDialog create(IMContact contact, DismissHandler dismissHandler) {
        return new DeleteContactDialog(contact, dismissHandler);
    }

    /**
     * The listener runs only on the positive button, and the dismiss listener still fires
     * afterwards because the dialog closes after any button.
     */
    public void show(Context context, final OnConfirmListener listener) {
        new AppDialog.Builder(context).setMessage(contact.isConference() ? 2131230858 : 2131230919)
                .setNegativeButton(2131231144, null)
                .setPositiveButton(2131231468, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The handler is optional, so a null one is skipped.
                        if (dismissHandler != null) {
                            dismissHandler.onDismiss();
                        }
                    }
                }).show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface DismissHandler {
        void onDismiss();
    }
}
