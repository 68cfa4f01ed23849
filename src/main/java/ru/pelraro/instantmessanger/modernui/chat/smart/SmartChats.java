/*
 * Opens a fragment for one contact's smart chats, passing the contact id as its only argument.
 */
package ru.pelraro.instantmessanger.modernui.chat.smart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ru.pelraro.core.AppComponents;

/**
 * The smart chats screen of one contact (argument contact_id).
 */
public class SmartChats extends Fragment {
    /**
     * The id travels in the argument bundle, which the system keeps when it recreates the
     * fragment. The chat controller shows the fragment.
     */
    public static void open(String contactId, FragmentActivity activity) {
        SmartChats fragment = new SmartChats();
        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        fragment.setArguments(args);
        AppComponents.chatController.showFragment(activity, fragment, true, true);
    }
}
