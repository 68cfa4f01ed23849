/*
 * Wraps a private SharedPreferences file named "counters" as a process-wide store of typed values,
 * each addressed by a CounterKey enum constant whose key is a group prefix plus the constant name.
 * The single instance is built on first use of SingletonHolder. Its constructor rewrites the file
 * into the current key layout when the stored layout version is below 2, then deletes keys of
 * retired counters. The static set and clear methods stage a change on one shared Editor and apply
 * it at once. The put and remove helpers only stage a change on an editor passed in by the caller,
 * who must apply or commit it.
 */
package ru.pelraro.instantmessanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Set;

public final class Counters {
    /**
     * Source for every get method; reads see values staged by apply() at once, even before they
     * reach disk.
     */
    final SharedPreferences prefs;
    /**
     * One editor shared by all static setters; since each setter applies straight after staging,
     * anything else staged on this public field is applied along with it.
     */
    public final Editor editor;

    /**
     * Holder idiom: the instance is created when getInstance is first called, and the JVM's class
     * initialisation runs the constructor only once.
     */
    public static final class SingletonHolder {
        private static final Counters instance = new Counters();

        public static Counters getInstance() {
            return instance;
        }
    }

    /**
     * All enums write into one preferences file, so keys must stay unique across every
     * implementing enum.
     */
    public interface CounterKey {
        String getKey();
    }

    /**
     * VERSION holds the key-layout version ("Internal_VERSION") that the constructor checks before
     * migrating.
     */
    private enum Internal implements CounterKey {
        VERSION;
        
        private final String key;

        private Internal() {
            this.key = "Internal_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Key is "NewAttachPhone_" plus the constant name, e.g. "NewAttachPhone_LAST_CHECK"; renaming
     * a constant changes its key and leaves the old stored value unreachable.
     */
    public enum AttachPhone implements CounterKey {
        LAST_CHECK,
        DEBUG_SHOW;
        
        private final String key;

        private AttachPhone() {
            this.key = "NewAttachPhone_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum DdError implements CounterKey {
        ERROR;
        
        private final String key;

        private DdError() {
            this.key = "DdError_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Email implements CounterKey {
        COUNTER;
        
        private final String key;

        private Email() {
            this.key = "Email_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum GaPageViews implements CounterKey {
        CHATLIST,
        CHAT;
        
        private final String key;

        private GaPageViews() {
            this.key = "GaPageViews_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * These keys are only looked up by initCounters, which deletes every one of them on each
     * construction.
     */
    @Deprecated
    private enum MessageStatisticType implements CounterKey {
        Sent,
        GroupchatSent,
        Received,
        GroupchatReceived,
        SentFail,
        GroupchatSentFail,
        SentFailPercentage,
        GroupchatSentFailPercentage,
        ManualResent,
        GroupchatManualResent;
        
        private final String key;

        private MessageStatisticType() {
            this.key = "MsgStat_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Timers implements CounterKey {
        FIRST_START,
        NEXT_SHOW_PYMK_IN_CHAT_LIST,
        NEXT_SHOW_PYMK_IN_CONTACT_LIST,
        NEXT_ALPHA_CHAT_UPDATE_TIME;
        
        private final String key;

        private Timers() {
            this.key = "Timers_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum ChatStat implements CounterKey {
        MESSAGES_SENT,
        STICKERS_SENT_QUICKLY,
        CALLS,
        VIDEO_CALLS,
        VOICECHAT_TUTORIAL_SHOWN_COUNT,
        /**
         * initCounters removes this key on every construction, so a value written here lasts only
         * until the next process start.
         */
        @Deprecated CALLS_DAILY;
        
        private final String key;

        private ChatStat() {
            this.key = "Chat_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Invite implements CounterKey {
        SUPPORTED,
        PROCEEDED;
        
        private final String key;

        private Invite() {
            this.key = "Invite_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum InviteCounter implements CounterKey {
        COUNTER,
        APPSFLYER_EVENT_SENT;
        
        private final String key;

        private InviteCounter() {
            this.key = "InviteCounter_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum InvitePromo implements CounterKey {
        DEBUG_SHOW,
        WAS_CHECKED,
        LAST_CHECK;
        
        private final String key;

        private InvitePromo() {
            this.key = "InvitePromo_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum PhotoEditor implements CounterKey {
        VINCI_TUTORIAL_SHOWN,
        GEOBADGE_TUTORIAL_SHOWN;
        
        private final String key;

        private PhotoEditor() {
            this.key = "PhotoEditor_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum RateUs implements CounterKey {
        HAS_VOTED,
        VERSION_VOTED,
        FIRST_CHECK,
        SHOW_COUNT;
        
        private final String key;

        private RateUs() {
            this.key = "NewRateUs_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Usage implements CounterKey {
        APP_STARTS,
        CL_WAS_SHOWN,
        FEEDBACK_DONT_SHOW,
        FEEDBACK_LAST_SEEN,
        FEEDBACK_TRIGGER_MESSAGES,
        FEEDBACK_TRIGGER_CALLS,
        FEEDBACK_TRIGGER_MESSAGES_AMOUNT,
        /**
         * Deleted in initCounters on every construction, like ChatStat.CALLS_DAILY.
         */
        @Deprecated CL_OPENED_TIMES,
        SHORTCUT_REINSTALLED,
        GOT_REMOTE_COMMAND_JSON,
        CALL_SUGGESTS_CREATED,
        CALL_SUGGEST_POPUP_NEXT_APPEAR_TS,
        CALL_SUGGEST_POPUP_DELAY,
        AB_PERMISSION_AFTER_LOGIN_REQUESTED,
        SHOW_VIDEO_CALL_BANNER;
        
        private final String key;

        private Usage() {
            this.key = "Usage_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Misc implements CounterKey {
        OPEN_CONTACT_AFTER_LOGIN,
        OPEN_CHAT_AFTER_LOGIN,
        SHOW_TEASER;
        
        private final String key;

        private Misc() {
            this.key = "Misc_" + name();
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Helpers from here to putBooleanCounter only stage the change; nothing is stored until the
     * caller applies or commits the editor.
     */
    public static void removeCounter(Editor editor, CounterKey counterKey) {
        editor.remove(counterKey.getKey());
    }

    public static void putIntCounter(Editor editor, CounterKey counterKey, int i) {
        editor.putInt(counterKey.getKey(), i);
    }

    public static void putLongCounter(Editor editor, CounterKey counterKey, long j) {
        editor.putLong(counterKey.getKey(), j);
    }

    public static void putBooleanCounter(Editor editor, CounterKey counterKey, boolean z) {
        editor.putBoolean(counterKey.getKey(), z);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background.
     */
    public static void setIntCounter(CounterKey counterKey, int i) {
        Editor editor = SingletonHolder.getInstance().editor;
        putIntCounter(editor, counterKey, i);
        editor.apply();
    }

    public static void setLongCounter(CounterKey counterKey, long j) {
        Editor editor = SingletonHolder.getInstance().editor;
        putLongCounter(editor, counterKey, j);
        editor.apply();
    }

    /**
     * There is no put helper for strings, so the key is built here; by SharedPreferences rules a
     * null str acts like removing the key.
     */
    public static void setStringCounter(CounterKey counterKey, String str) {
        Editor editor = SingletonHolder.getInstance().editor;
        editor.putString(counterKey.getKey(), str);
        editor.apply();
    }

    public static void setBooleanCounter(CounterKey counterKey, boolean z) {
        Editor editor = SingletonHolder.getInstance().editor;
        putBooleanCounter(editor, counterKey, z);
        editor.apply();
    }

    /**
     * Absent keys read as false, 0, 0L or null, so a counter never set is indistinguishable from
     * one set to that default.
     */
    public static boolean getBooleanCounter(CounterKey counterKey) {
        return SingletonHolder.getInstance().prefs.getBoolean(counterKey.getKey(), false);
    }

    public static int getIntCounter(CounterKey counterKey) {
        return SingletonHolder.getInstance().prefs.getInt(counterKey.getKey(), 0);
    }

    public static long getLongCounter(CounterKey counterKey) {
        return SingletonHolder.getInstance().prefs.getLong(counterKey.getKey(), 0);
    }

    public static String getStringCounter(CounterKey counterKey) {
        return SingletonHolder.getInstance().prefs.getString(counterKey.getKey(), null);
    }

    /**
     * Stored 4 gives a write and return of 5; an absent key reads as 0 and gives 1;
     * Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public static int incrementCounter(CounterKey counterKey) {
        int intCounter = getIntCounter(counterKey) + 1;
        setIntCounter(counterKey, intCounter);
        return intCounter;
    }

    /**
     * After removal the get methods return their defaults for this key.
     */
    public static void clearCounter(CounterKey counterKey) {
        Editor editor = SingletonHolder.getInstance().editor;
        removeCounter(editor, counterKey);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    private Counters() {
        // Needs App.getInstance() to be available when the holder first loads.
        this.prefs = App.getInstance().getSharedPreferences("counters", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        // A missing version reads as 0, so a new, empty file also goes through migrateKeys and
        // ends up with only VERSION = 2.
        if (this.prefs.getInt(Internal.VERSION.getKey(), 0) < 2) {
            migrateKeys();
        }
        // Runs on every construction, after any migration, so retired keys are purged even from
        // files already at version 2.
        initCounters();
    }

    /**
     * Snapshots all entries, clears the file and writes back only the fifteen recognised counters
     * under their new keys; every other key is dropped. SharedPreferences applies clear() before
     * the puts in the same editor, whatever order they are called in.
     */
    private void migrateKeys() {
        Editor edit = this.prefs.edit();
        Map all = this.prefs.getAll();
        edit.clear();
        for (String key : (Set<String>) all.keySet()) {
            // Old keys carry a prefix up to the first underscore
            int indexOf = key.indexOf(95);
            // A key with no underscore is compared whole; "Stat_APP_STARTS" becomes "APP_STARTS",
            // which matches Usage.APP_STARTS and is rewritten as "Usage_APP_STARTS".
            String str = key;
            if (indexOf >= 0) {
                str = key.substring(indexOf + 1);
            }
            // Matching is on the suffix only, so if two old keys share a suffix, the later one in
            // the map's unspecified iteration order wins.
            if (str.equals(Timers.FIRST_START.name())) {
                // Each cast assumes the old value has the type the new counter is read as; a value
                // of another type throws ClassCastException out of the constructor.
                putLongCounter(edit, Timers.FIRST_START, ((Long) all.get(key)).longValue());
            } else if (str.equals(Usage.APP_STARTS.name())) {
                putIntCounter(edit, Usage.APP_STARTS, ((Integer) all.get(key)).intValue());
            } else if (str.equals(Usage.FEEDBACK_DONT_SHOW.name())) {
                putBooleanCounter(edit, Usage.FEEDBACK_DONT_SHOW, ((Boolean) all.get(key)).booleanValue());
            } else if (str.equals(Usage.FEEDBACK_LAST_SEEN.name())) {
                putLongCounter(edit, Usage.FEEDBACK_LAST_SEEN, ((Long) all.get(key)).longValue());
            } else if (str.equals(Usage.FEEDBACK_TRIGGER_MESSAGES.name())) {
                putBooleanCounter(edit, Usage.FEEDBACK_TRIGGER_MESSAGES, ((Boolean) all.get(key)).booleanValue());
            } else if (str.equals(Usage.FEEDBACK_TRIGGER_CALLS.name())) {
                putBooleanCounter(edit, Usage.FEEDBACK_TRIGGER_CALLS, ((Boolean) all.get(key)).booleanValue());
            } else if (str.equals(ChatStat.MESSAGES_SENT.name())) {
                putIntCounter(edit, ChatStat.MESSAGES_SENT, ((Integer) all.get(key)).intValue());
            } else if (str.equals(ChatStat.CALLS.name())) {
                putIntCounter(edit, ChatStat.CALLS, ((Integer) all.get(key)).intValue());
            } else if (str.equals(Invite.SUPPORTED.name())) {
                putBooleanCounter(edit, Invite.SUPPORTED, ((Boolean) all.get(key)).booleanValue());
            } else if (str.equals(Invite.PROCEEDED.name())) {
                putBooleanCounter(edit, Invite.PROCEEDED, ((Boolean) all.get(key)).booleanValue());
            } else if (str.equals(InviteCounter.COUNTER.name())) {
                putIntCounter(edit, InviteCounter.COUNTER, ((Integer) all.get(key)).intValue());
            } else if (str.equals(InviteCounter.APPSFLYER_EVENT_SENT.name())) {
                putBooleanCounter(edit, InviteCounter.APPSFLYER_EVENT_SENT, ((Boolean) all.get(key)).booleanValue());
            } else if (str.equals(GaPageViews.CHATLIST.name())) {
                putIntCounter(edit, GaPageViews.CHATLIST, ((Integer) all.get(key)).intValue());
            } else if (str.equals(GaPageViews.CHAT.name())) {
                putIntCounter(edit, GaPageViews.CHAT, ((Integer) all.get(key)).intValue());
            } else if (str.equals(DdError.ERROR.name())) {
                putIntCounter(edit, DdError.ERROR, ((Integer) all.get(key)).intValue());
            }
        }
        // The version goes into the same editor, so it is stored together with the migrated values
        // in one apply.
        putIntCounter(edit, Internal.VERSION, 2);
        edit.apply();
    }

    private void initCounters() {
        // These removals go through the shared editor and become visible once the apply below
        // runs.
        removeCounter(this.editor, ChatStat.CALLS_DAILY);
        removeCounter(this.editor, Usage.CL_OPENED_TIMES);
        for (CounterKey type : MessageStatisticType.values()) {
            removeCounter(this.editor, type);
        }
        this.editor.apply();
    }
}
