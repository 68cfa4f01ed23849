/*
 * The row that opens group chat creation when clicked; it has no name and a fixed id of -1, and
 * its holder binds nothing.
 */
package ru.pelraro.instantmessanger.flat;

import android.app.Activity;
import android.view.View;

import com.cyrevia.mobile.controller.ChatController;

/**
 * The button row that starts a group chat.
 */
public class CreateGroupChatItem extends ContactListItem {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public ItemType getViewType() {
        return ItemType.CreateGroupChatButton;
    }

    @Override
    public long getId() {
        // The id is fixed at -1, so two of these rows in one list would share an id.
        return -1;
    }

    public void onClick(Activity activity) {
        ChatController.openGroupChatCreation(activity);
    }

    static final class Holder extends ContactListItem.Holder {
        Holder(View view) {
            super(view);
        }

        /**
         * The button layout is static, so a bind has nothing to fill in.
         */
        @Override
        public void bind(ContactListItem item) {
        }
    }
}
