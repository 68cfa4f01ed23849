/*
 * Routes the UI to chats in two ways. showChat and showFragment swap a fragment over the
 * activity's content. The static helpers build and start intents for MainActivity, with
 * "contact_id", "start for" and "mode" extras. getInstance keeps one lazily made instance and
 * ignores its context, and askToGoOnline shows a dialog whose positive button switches the profile
 * online.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.fragment.BaseFragment;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;

/**
 * Opens chats and the main screen.
 */
public class ChatController {
    private static ChatController instance;

    public static synchronized ChatController getInstance(Context context) {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    /**
     * Shows the fragment over the activity's content (a dialog fragment as a dialog).
     */
    public void showFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack, boolean animated) {
        // Dialog fragments skip the transaction, back stack and animation flags; they are shown
        // through the same fragment manager with no tag.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(activity.getSupportFragmentManager(), null);
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // replace puts the fragment in android.R.id.content and removes whatever fragments are
        // there now.
        transaction.replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss also runs after the activity saved its state, but such a change
        // can be lost if the activity is recreated. It returns the back stack entry id, or a
        // negative number when nothing was added to the back stack.
        int entry = transaction.commitAllowingStateLoss();
        // Only fragments added to the back stack store their entry id in backStackEntry.
        if (addToBackStack && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).backStackEntry = entry;
        }
    }

    /**
     * Shows the contact's chat in the activity; args (may be null) go to the chat as well.
     */
    public void showChat(FragmentActivity activity, IMContact contact, Bundle args) {
        // The caller's bundle is copied, so adding contact_id never changes it; a contact_id
        // already in args is overwritten by this contact's id.
        Bundle chatArgs = args == null ? new Bundle() : new Bundle(args);
        chatArgs.putString("contact_id", contact.getContactId());
        showFragment(activity, ChatFragment.newInstance(chatArgs), true, true);
    }

    /**
     * Opens the main screen on the contact's chat.
     */
    public static void openChat(Context context, IMContact contact, Bundle args) {
        Intent intent = createIntent(context, contact);
        // putExtras lays args over the extras from createIntent, so a contact_id or "start for" in
        // args replaces them.
        context.startActivity(args == null ? intent : intent.putExtras(args));
    }

    /**
     * Opens the contact picker of the main screen for a new group chat.
     */
    public static void openGroupChatCreation(Context context) {
        // With no contact, createIntent adds no extras; "start for" 4 and the enum's name in
        // "mode" then pick the group chat picker.
        context.startActivity(createIntent(context, null).putExtra("start for", 4).putExtra("mode", ContactListAction.CREATE_GROUPCHAT.name()));
    }

    /**
     * The main screen, opened on the contact's chat ("start for" 1) when one is given.
     */
    public static Intent createIntent(Context context, IMContact contact) {
        Intent intent = new Intent(context, MainActivity.class);
        // A null contact gives a bare intent for the main screen.
        if (contact != null) {
            intent.putExtra("contact_id", contact.getContactId()).putExtra("start for", 1);
        }
        return intent;
    }

    /**
     * Asks the manually offline user to go online; yes sets the profile Online and runs onOnline
     * (may be null).
     */
    public static void askToGoOnline(final ICQProfile profile, Context context, final Runnable onOnline) {
        new AlertDialog.Builder(context).setMessage(R.string.intents_go_online).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    profile.setStatus(StatusType.Online);
                    if (onOnline != null) {
                        onOnline.run();
                    }
                }).show();
    }
}
