/*
 * Sets chatActivity in onAttach only when the host is a ChatActivity, and clears it in onDetach;
 * any other host leaves it null.
 */
package ru.pelraro.instantmessanger.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;

/**
 * Fragment that keeps its host {@link ChatActivity} while attached (null otherwise).
 */
public class ChatActivityHolder extends Fragment {
    public ChatActivity chatActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChatActivity) {
            chatActivity = (ChatActivity) context;
        }
    }

    @Override
    public void onDetach() {
        chatActivity = null;
        super.onDetach();
    }
}
