package com.cyrevia.mobile.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.main.MainActivity;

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
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(activity.getSupportFragmentManager(), null);
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The main screen, opened on the contact's chat when one is given.
     */
    public static Intent createIntent(Context context, IMContact contact) {
        Intent intent = new Intent(context, MainActivity.class);
        if (contact != null) {
            intent.putExtra("contact_id", contact.getContactId());
        }
        return intent;
    }
}
