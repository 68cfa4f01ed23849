/*
 * Holds no view or logic of its own. Its builder only carries a Bundle of arguments, such as
 * "contactId", for the caller to fill.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The quick chat with one contact, named by the "contactId" argument.
 */
public class QuickChatFragment extends Fragment {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public final Bundle args = new Bundle();
    }
}
