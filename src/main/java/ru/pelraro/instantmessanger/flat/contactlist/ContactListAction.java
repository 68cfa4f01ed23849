/*
 * Maps each contact-list action to the ContactListType that builds its list, and to what a tap on
 * a contact does. performAction does nothing unless a constant overrides it. File sharing passes
 * the contact to the send screen, chat creation opens the chat and closes the host, and the ignore
 * list opens a dialog for the contact.
 */
package ru.pelraro.instantmessanger.flat.contactlist;

import android.support.v4.app.Fragment;

import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.ui.send.SendFragment;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.dialogs.IgnoredContactDialog;

public enum ContactListAction {
    CREATE_GROUPCHAT(ContactListType.ACTIVE),
    FILE_SHARING(ContactListType.FILESHARING_ALL_CONTACTS) {
        public void performAction(IMContact imContact, ChatActivity host) {
            // The send screen's recipient stripe takes the tapped contact.
            for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                // Every attached SendFragment gets the contact, so with none attached the tap has
                // no effect.
                if (fragment instanceof SendFragment) {
                    ((SendFragment) fragment).stripe.addContact(imContact);
                }
            }
        }
    },
    CREATE_CHAT(ContactListType.ALL_CONTACTS_WITH_RECENTS) {
        public void performAction(final IMContact imContact, final ChatActivity host) {
            ChatController.openChat(App.getInstance(), imContact, null);

            // The chat is opened through the application instance rather than the host, and then
            // the host is finished, which closes the picker.
            host.finish();
        }
    },
    EDIT_CHAT(ContactListType.CHAT_MEMBERS_FOR_EDIT),
    CREATE_CHAT_WITH_CONTACT(ContactListType.CHAT_MEMBERS_FOR_CREATION),
    IGNORE_LIST(ContactListType.IGNORED) {
        public void performAction(IMContact imContact, ChatActivity contactListActivity) {
            IgnoredContactDialog add = new IgnoredContactDialog(contactListActivity.getDialogContext(), imContact);
            add.show();
        }
    };

    /**
     * CREATE_GROUPCHAT, EDIT_CHAT and CREATE_CHAT_WITH_CONTACT don't override this, so a tap on
     * their lists does nothing.
     */
    public void performAction(IMContact imContact, final ChatActivity host) {

    }

    private final ContactListType listType;
    
    private ContactListAction(ContactListType type) {
        this.listType = type;
    }

    public ContactListType getListType() {
        return listType;
    }
}
