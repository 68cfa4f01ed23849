/*
 * Holds one text per extended status slot, read at construction from the status_messages
 * preferences, where each slot's text is stored under its index as a string key. The number of
 * slots comes from the default texts array. SaveMessageTask writes one slot back, and StatusIcons
 * picks an icon for each slot by cycling through three masks.
 */
package ru.pelraro.instantmessanger.icq.status;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.R;

/**
 * The texts of the extended status slots, kept in preferences; a slot never edited has its
 * default text.
 */
public final class MessageHistory {
    private static final int[] ICONS = {R.drawable.icq_status_away_mask, R.drawable.icq_status_dnd_mask, R.drawable.icq_status_lunch_mask};

    public final List<String> messages = new ArrayList<>();
    final SharedPreferences prefs;

    public MessageHistory(Context context) {
        prefs = context.getSharedPreferences("status_messages", Context.MODE_PRIVATE);
        String[] defaults = context.getResources().getStringArray(R.array.status_default_texts);
        // With three defaults the keys are "0", "1" and "2"; a key that was never written yields
        // defaults[i].
        for (int i = 0; i < defaults.length; i++) {
            messages.add(prefs.getString(String.valueOf(i), defaults[i]));
        }
    }

    public String getMessage(int index) {
        return messages.get(index);
    }

    /**
     * Stores the text of one slot.
     */
    public static final class SaveMessageTask implements Runnable {
        private final MessageHistory history;
        private final int index;
        private final String text;

        public SaveMessageTask(MessageHistory history, int index, String text) {
            this.history = history;
            this.index = index;
            this.text = text;
        }

        @Override
        public void run() {
            // commit writes synchronously on the calling thread and changes only the preference,
            // not history.messages, so the new text appears from the next MessageHistory built.
            history.prefs.edit().putString(String.valueOf(index), text).commit();
        }
    }

    /**
     * The icon of each slot.
     */
    public static final class StatusIcons {
        public int getIconResId(int index) {
            // Slots wrap around the three icons; slot 4 gives 4 % 3 = 1, the second icon.
            return ICONS[index % ICONS.length];
        }
    }
}
