/*
 * Acts as a global registry whose static fields hold the app's controllers and helpers, so any
 * code can reach them without passed references. Most fields are non-final and assigned elsewhere.
 * The final ones (a list pool, mute controller, media viewer, database and account rules) exist as
 * soon as the class loads. The single instance serves only onSignOut, which forwards to
 * profileController.
 */
package ru.pelraro.core;

import com.cyrevia.mobile.client.services.ClientServices;
import com.cyrevia.mobile.client.voicechat.VoiceChatController;
import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.controller.LocationController;
import com.cyrevia.mobile.controller.PresenceController;
import com.cyrevia.mobile.controller.ProfileController;
import com.cyrevia.mobile.controller.SettingsController;
import com.cyrevia.mobile.controller.account.AccountController;
import com.cyrevia.mobile.controller.account.AccountRules;
import com.cyrevia.mobile.controller.call.CallController;
import com.cyrevia.mobile.controller.calls.CallCountController;
import com.cyrevia.mobile.controller.connection.ConnectionController;
import com.cyrevia.mobile.controller.contact.ContactController;
import com.cyrevia.mobile.controller.contact.PhotoController;
import com.cyrevia.mobile.controller.content.AvatarController;
import com.cyrevia.mobile.controller.content.ContactsController;
import com.cyrevia.mobile.controller.content.FileController;
import com.cyrevia.mobile.controller.content.MediaController;
import com.cyrevia.mobile.controller.content.StatusController;
import com.cyrevia.mobile.controller.feature.FeatureSupport;
import com.cyrevia.mobile.controller.group.GroupController;
import com.cyrevia.mobile.controller.history.HistoryCache;
import com.cyrevia.mobile.controller.history.HistoryController;
import com.cyrevia.mobile.controller.message.MessageController;
import com.cyrevia.mobile.controller.network.NetworkMonitor;
import com.cyrevia.mobile.controller.proto.ProtoController;
import com.cyrevia.mobile.controller.ptt.PttController;
import com.cyrevia.mobile.controller.ptt.PttPlayerController;
import com.cyrevia.mobile.controller.push.PushController;
import com.cyrevia.mobile.controller.snap.SnapController;
import com.cyrevia.mobile.controller.system.ConfigController;
import com.cyrevia.mobile.controller.system.NotificationController;
import com.cyrevia.mobile.controller.system.PhoneController;
import com.cyrevia.mobile.ui.display.DisplayHelper;
import com.cyrevia.mobile.ui.snapupload.SnapUploadManager;

import ru.pelraro.instantmessanger.ForegroundTracker;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListHelper;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.instantmessanger.history.HistoryManager;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.sound.SoundPlayerFactory;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.concurrency.ObjectPool;

/**
 * The process-wide components, set once by App.onCreate in the main process.
 */
public final class AppComponents {
    /**
     * Built when the class loads; the private constructor keeps it the only instance.
     */
    public static final AppComponents instance = new AppComponents();
    /**
     * Reusable lists for short-lived work; a list comes back empty.
     */
    public static final ObjectPool<FastArrayList> listPool = new ObjectPool<FastArrayList>(16) {
        @Override
        public FastArrayList create() {
            return new FastArrayList();
        }

        @Override
        public void deactivate(FastArrayList list) {
            // Clearing here is what makes a list handed out again come back empty.
            list.clear();
        }
    };
    /**
     * These fields start null and callers read them directly, so code that runs before they are
     * assigned, or in a process that never assigns them, gets null.
     */
    public static HistoryManager historyManager;
    public static HistoryController historyController;
    public static ProfileController profileController;
    public static ContactController contactController;
    public static ChatController chatController;
    public static FileController fileController;
    public static AvatarController avatarController;
    public static PresenceController presenceController;
    public static SoundPlayerFactory soundPlayerFactory;
    public static ContactListHelper contactListHelper;
    public static ConnectionController connectionController;
    /**
     * historyCache and messageCache are separate fields of the same type; assigning one does not
     * set the other.
     */
    public static HistoryCache historyCache;
    public static AccountController accountController;
    /**
     * Typed SnapUploadManager, which SnapUploadManager_ extends.
     */
    public static SnapUploadManager snapUploadHelper;
    public static NotificationController notificationController;
    public static FeatureSupport featureSupport;
    public static ContactsController contactsController;
    public static SettingsController settingsController;
    public static MediaController mediaController;
    public static ForegroundTracker foregroundTracker;
    public static ClientServices clientServices;
    public static ConfigController configController;
    public static PhotoController photoController;
    public static LocationController locationController;
    public static PushController pushController;
    public static PttController pttController;
    public static CallController callController;
    public static StatusController statusController;
    public static PttPlayerController pttPlayerController;
    public static ProtoController protoController;
    public static SnapController snapController;
    public static DisplayHelper displayHelper;
    public static GroupController groupController;
    public static PhoneController phoneController;
    public static VoiceChatController voiceChatController;
    public static NetworkMonitor networkMonitor;
    public static MessageController messageController;
    /**
     * Typed MessageStorage, the same type that SnapUploadManager_ fills from
     * MessageStorage.getInstance.
     */
    public static MessageStorage messageHistory;
    public static HistoryCache messageCache;
    public static CallCountController callCountController;
    /**
     * The final fields from here on are created when the class loads and are never null.
     */
    public static final com.cyrevia.mobile.controller.chats.mute.ChatMuteController chatMuteController = new com.cyrevia.mobile.controller.chats.mute.ChatMuteController();
    public static final com.cyrevia.mobile.ui.message.MediaViewer mediaViewer = new com.cyrevia.mobile.ui.message.MediaViewer();
    public static final Database database = new Database();
    public static final AccountRules accountRules = new AccountRules();

    /**
     * Data the app keeps beside the profiles: the suggested contacts by id.
     */
    public static final class Database {
        /**
         * Created with the Database, so suggestions is never null.
         */
        public final Suggestions suggestions = new Suggestions();
    }

    /**
     * Keeps suggested contact ids in memory only; nothing here writes them to disk.
     */
    public static final class Suggestions {
        /**
         * The synchronized wrapper makes single calls such as remove atomic across threads;
         * iterating it still needs a lock on the set itself.
         */
        private final java.util.Set<String> contactIds = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

        /**
         * Removes one id; an id that is absent, or null, leaves the set unchanged.
         */
        public void clear(String contactId) {
            contactIds.remove(contactId);
        }
    }

    private AppComponents() {
    }

    /**
     * Tells the profile's listeners that it has signed out.
     */
    public void onSignOut(ICQProfile profile) {
        // Depends on profileController having been assigned; before that, this throws
        // NullPointerException.
        profileController.notifySignOut(profile);
    }
}
