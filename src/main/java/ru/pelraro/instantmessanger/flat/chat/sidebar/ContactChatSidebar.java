/*
 * Fills ChatSidebar's hooks for one contact: the media sidebar layout, the options layout, and a
 * settings action that opens the contact's menu dialog.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.menu.ContactMenuDialog;

/**
 * The sidebar of a chat with a contact; its settings open the contact's menu.
 */
public class ContactChatSidebar extends ChatSidebar {

    public ContactChatSidebar(ChatFragment fragment, IMContact contact) {
        super(fragment, contact);
    }

    @Override
    protected int getSidebarLayoutId() {
        return R.layout.chat_sidebar_media;
    }

    @Override
    protected int getOptionsLayoutId() {
        return R.layout.chat_sidebar_options;
    }

    @Override
    protected void openSettings() {
        // activity and contact are ChatSidebar fields; contact is the one passed to the
        // constructor.
        new ContactMenuDialog(activity, contact).show();
    }
}
