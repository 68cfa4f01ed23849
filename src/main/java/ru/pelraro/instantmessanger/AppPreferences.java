/*
 * Gives the app one place for its settings. It wraps the default SharedPreferences of a context
 * and sends every read and listener call straight to it. edit() hands out one Editor made in the
 * constructor, and the typed setters write fixed keys through that shared editor and apply them.
 * The static fields read build-time flags and counts from resources through App.getInstance() when
 * the class is first loaded, so the App instance must exist before any of them is touched. Under a
 * debug flag the constructor also hooks a logger into the main looper to report slow UI messages.
 */
package ru.pelraro.instantmessanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LogPrinter;

import com.cyrevia.mobile.client.debug.DebugFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.instantmessanger.sharing.BaseMessage;
import ru.pelraro.util.Logger;

public final class AppPreferences implements SharedPreferences
{
    /**
     * Each of these static values is read from resources once, at class load, and is final, so a
     * resource change takes effect only after the process restarts.
     */
    public static final boolean isPhoneLayout = App.getInstance().getResources().getBoolean(R.bool.isPhoneLayout);
    public static final boolean isTabletLayout = App.getInstance().getResources().getBoolean(R.bool.isTabletLayout);

    public static final Boolean isDarkThemeAllowed = App.getInstance().getResources().getBoolean(R.bool.isDarkThemeAllowed);

    public static final Boolean isStickersEnabled = App.getInstance().getResources().getBoolean(R.bool.isStickersEnabled);
    public static final Boolean isStickerSearchEnabled = App.getInstance().getResources().getBoolean(R.bool.isStickersEnabled);

    public static final boolean isNotificationPreviewEnabled = App.getInstance().getResources().getBoolean(R.bool.isNotificationPreviewEnabled);
    public static final boolean isFadeEnabledByDefault = App.getInstance().getResources().getBoolean(R.bool.isFadeEnabled);
    public static final boolean isVibrateEnabled = App.getInstance().getResources().getBoolean(R.bool.isVibrateEnabled);
    public static final boolean isSoundEnabled = App.getInstance().getResources().getBoolean(R.bool.isSoundEnabled);
    public static final boolean isLedEnabled = App.getInstance().getResources().getBoolean(R.bool.isLedEnabled);
    public static final boolean isPopupEnabled = App.getInstance().getResources().getBoolean(R.bool.isPopupEnabled);

    public static final int stickerGridColumns = App.getInstance().getResources().getInteger(R.integer.sticker_grid_column_count);
    public static final boolean isAutoPlayEnabled = App.getInstance().getResources().getBoolean(R.bool.isAutoPlayEnabled);

    public static final boolean isCompactListEnabled = App.getInstance().getResources().getBoolean(R.bool.compact_list);

    public static final boolean isGroupChatEnabled = App.getInstance().getResources().getBoolean(R.bool.isGroupChatEnabled);

    public static final boolean isFileSharingEnabled = App.getInstance().getResources().getBoolean(R.bool.isFileSharingEnabled);

    public static final boolean isVoiceMessagesEnabled = App.getInstance().getResources().getBoolean(R.bool.isVoiceMessagesEnabled);
    public static final boolean isQuickResponseDefault = App.getInstance().getResources().getBoolean(R.bool.isQuickResponseDefault);

    public static final boolean isHistorySyncEnabled = App.getInstance().getResources().getBoolean(R.bool.isHistorySyncEnabled);

    public static final int maxStickersPerRow = App.getInstance().getResources().getInteger(R.integer.maxStickersPerRow);

    public static final boolean SEND_BY_ENTER_DEFAULT = false;

    /**
     * Key read by getAppsFlyerInitCount; the field is not final, so assigning it changes which
     * entry that method reads.
     */
    public static String appsFlyerInitCountKey = "key_appsflyer_init_count";

    public static boolean isDebugEnabled()
    {
        return App.getInstance().isUpgraded;
    }

    /**
     * Exposed directly, so callers can read or edit the underlying store without going through
     * this wrapper.
     */
    public final SharedPreferences prefs;
    /**
     * Made once and returned by every edit() call, so all callers share it: values that one caller
     * has put but not yet applied are written by the next apply() from anyone.
     */
    private final Editor editor;

    @SuppressLint("CommitPrefEdits")
    public AppPreferences(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

        // The main looper's message logging is replaced only when the DELAYS debug flag is on. The
        // looper prints a line before and after each message it dispatches, and the printer pairs
        // the two lines to time the message.
        if (App.getDebugFlags().isEnabled(DebugFlag.DELAYS))
        {
            // UI thread delay logger
            Looper.getMainLooper().setMessageLogging(new LogPrinter(Log.ERROR, "$$$TTT$$$")
            {
                // Time the current dispatch began, in milliseconds; the looper calls println on
                // the main thread, so this field is written and read there.
                long dispatchStartTime = 0;

                @Override
                public final void println(String x)
                {
                    // Messages whose text names an inner class of either app class are ignored
                    // entirely, so they neither start nor end a timing.
                    if (x.contains("ru.pelraro.instantmessanger.App$") || x.contains("com.cyrevia.clientapp.IcqApp$"))
                    {
                        return;
                    }

                    if (x.contains(">>>>> Dispatching"))
                    {
                        dispatchStartTime = System.currentTimeMillis();
                    }
                    else if (x.contains("<<<<< Finished") && System.currentTimeMillis() - dispatchStartTime > 50L)
                    {
                        // Logged only past 50 ms: a dispatch starting at 1000 and finishing at
                        // 1080 prints "UI 80: " followed by the finish line.
                        Logger.log("UI {}: {}", (System.currentTimeMillis() - dispatchStartTime), x);
                    }
                }
            });
        }
    }

    /**
     * Each setter below writes one fixed key through the shared editor and calls apply(), which
     * updates the in-memory values at once and writes to disk in the background.
     */
    public final void setSelectedStickerPackOffset(int offset)
    {
        edit().putInt("SELECTED_STICKER_PACK_OFFSET", offset).apply();
    }

    public final void setSelectedStickerPack(long selectedStickerPack)
    {
        edit().putLong("SELECTED_STICKER_PACK", selectedStickerPack).apply();
    }

    public final void setContactBookUpdatedTime(long time)
    {
        edit().putLong("CONTACT_BOOK_UPDATED_TIME", time).apply();
    }

    public final void setMigrationTime(long migrationTime)
    {
        edit().putLong("migration_time", migrationTime).apply();
    }

    public final void setStickersNew(boolean isStickerNew)
    {
        // Marking stickers new also zeroes STICKER_UPDATED_TIME in the same apply(); marking them
        // not new leaves that time untouched.
        Editor e = edit();
        if (isStickerNew)
        {
            e.putLong("STICKER_UPDATED_TIME", 0);
        }
        e.putBoolean("STICKERS_NEW", isStickerNew).apply();
    }

    public final Set<String> getStickerPickerSeenIds()
    {
        // The empty set is returned when the key is absent, and also when an old string value
        // turns out to be null or empty.
        Set<String> stickerPickerSeenIds = Collections.emptySet();
        try
        {
            stickerPickerSeenIds = prefs.getStringSet("WAS_SEEN_IN_STICKER_PICKER", stickerPickerSeenIds);
        }
        catch (ClassCastException e)
        {
            // migration from a "\,"-separated string to a string set
            String oldSeenSet = prefs.getString("WAS_SEEN_IN_STICKER_PICKER", null);
            // A ClassCastException means the key still holds an old single string. The key is
            // removed first so that a set can be stored under it, and it is removed even when that
            // string is empty.
            prefs.edit().remove("WAS_SEEN_IN_STICKER_PICKER").apply();
            if (!TextUtils.isEmpty(oldSeenSet))
            {
                // The regex matches a backslash followed by a comma, so a\,b\$c splits into a and
                // b\$c. The literal replace below then turns each backslash-dollar pair into one
                // backslash, giving b\c.
                final List<String> splitted = Arrays.asList(oldSeenSet.split("\\\\,"));
                final HashSet<String> newSet = new HashSet<>();
                for (String s : splitted)
                {
                    newSet.add(s.replace("\\$", "\\"));
                }
                stickerPickerSeenIds = newSet;
                // The converted set is stored back, so later calls take the getStringSet path
                // without migrating again.
                prefs.edit().putStringSet("WAS_SEEN_IN_STICKER_PICKER", newSet).apply();
            }
        }
        return stickerPickerSeenIds;
    }

    public final void setSuggestedContactsProcessed(boolean suggestedContactsProcessed)
    {
        edit().putBoolean("suggested_contacts_processes", suggestedContactsProcessed).apply();
    }

    public final boolean isStickerPreloaded(boolean isLarge)
    {
        // Large stickers and previews keep their preload state under separate keys, and both are
        // false until set.
        return getBoolean(isLarge ? "STICKER_PRELOADED_LARGE" : "STICKER_PRELOADED_PREVIEWS", false);
    }

    public final void setHasNewPacks(boolean hasNewPacks)
    {
        edit().putBoolean("STORE_HAS_NEW_PACKS", hasNewPacks).apply();
    }

    public final void setSuggestsReady(boolean suggestsReady)
    {
        edit().putBoolean("suggests_ready", suggestsReady).apply();
    }

    public final void setManualOfflineFlag(boolean manualOfflineFlag)
    {
        edit().putBoolean("manual_offline_flag", manualOfflineFlag).apply();
    }

    public final void setHandleFirstOpenScreen(boolean isFirstLaunch)
    {
        edit().putBoolean("handle_first_open_screen", isFirstLaunch).apply();
    }

    public final boolean isFadeEnabled()
    {
        return getBoolean("fade_enabled", isFadeEnabledByDefault);
    }

    public final boolean isQuickResponseEnabled()
    {
        // True only when quick responses are on and the privacy notification setting is off; quick
        // responses default to the resource flag, and the privacy setting overrides that choice.
        return getBoolean("preference_quick_response", isQuickResponseDefault) && !getBoolean("preference_privacy_notification", false);
    }

    public final boolean isStickerNotSeen(int stickerKey)
    {
        // Reads the whole seen set on every call, which may run the migration above. The key is
        // compared in decimal string form, so 42 matches "42".
        return !getStickerPickerSeenIds().contains(String.valueOf(stickerKey));
    }

    public final int getAppsFlyerInitCount()
    {
        return getInt(appsFlyerInitCountKey, 0);
    }

    public final String getUiTheme()
    {
        return getString("prefs_ui_theme", "blue");
    }

    public final String getHostAlias()
    {
        return getString("host_alias", "");
    }

    public final boolean isSharedMediaAutoDownload(IMMessage message)
    {
        // Auto-download holds for every message unless the setting, which defaults to true, was
        // turned off; after that it holds only for a BaseMessage whose status is 2.
        return getBoolean("shared_media_auto_download", true) || (message instanceof BaseMessage) && (((BaseMessage) message).getStatus() == 2);
    }

    ////////////////////////////////////////////////////////////////////////
    // SharedPreferences impl

    @Override
    public final boolean contains(String key)
    {
        return prefs.contains(key);
    }

    @Override
    public final Editor edit()
    {
        return editor;
    }

    /**
     * The remaining members pass each call to prefs unchanged, so defaults, types and listener
     * rules are those of the underlying SharedPreferences.
     */
    @Override
    public final Map<String, ?> getAll()
    {
        return prefs.getAll();
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue)
    {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public final float getFloat(String key, float defValue)
    {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public final int getInt(String key, int defValue)
    {
        return prefs.getInt(key, defValue);
    }

    @Override
    public final long getLong(String key, long defValue)
    {
        return prefs.getLong(key, defValue);
    }

    @Override
    public final String getString(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defValues)
    {
        return prefs.getStringSet(key, defValues);
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
