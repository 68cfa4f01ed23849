/*
 * Holds the process-wide setup and shared state of the app. In the main process, onCreate stores
 * the singleton, builds shared services (preferences, event bus, state manager, image and sound
 * helpers, store) and fills the static AppComponents slots. It then records the upgrade history
 * and starts background loaders. Most static getters read fields of that singleton, so they work
 * only after onCreate has run in the main process. Server time is kept as a seconds offset saved
 * in preferences, the top activity is tracked so startActivity can route through it, and system
 * calls that may throw SecurityException are wrapped to report and return a neutral value.
 */
package ru.pelraro.instantmessanger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crash.report.CrashReporter;
import com.google.gson.Gson;
import com.cyrevia.mobile.client.ClientState;
import com.cyrevia.mobile.client.absync.AbsyncProfileTask;
import com.cyrevia.mobile.client.absync.AbsyncStartTask;
import com.cyrevia.mobile.client.logging.LogCategory;
import com.cyrevia.mobile.client.services.ClientServices;
import com.cyrevia.mobile.client.voicechat.VoiceChatController;
import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.controller.ControllerHolder;
import com.cyrevia.mobile.controller.LocationController;
import com.cyrevia.mobile.controller.PresenceController;
import com.cyrevia.mobile.controller.ProfileController;
import com.cyrevia.mobile.controller.SettingsController;
import com.cyrevia.mobile.controller.account.AccountController;
import com.cyrevia.mobile.controller.account.AccountLoaderTask;
import com.cyrevia.mobile.controller.account.login.LibverifyCallback;
import com.cyrevia.mobile.controller.account.login.LoginHelper;
import com.cyrevia.mobile.controller.account.login.LoginHelperFactory;
import com.cyrevia.mobile.controller.account.login.RegistrationStorage;
import com.cyrevia.mobile.controller.call.CallController;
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
import com.cyrevia.mobile.controller.loader.DataLoader;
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
import com.cyrevia.mobile.ui.snapupload.SnapUploadManager_;
import com.cyrevia.mobile.widget.IcqCombinedWidgetProvider;
import com.init.library.LibraryInitializer;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.androidannotations.api.BackgroundExecutor;

import ru.pelraro.core.AppComponents;
import ru.pelraro.debug.DebugFlags;
import ru.pelraro.events.ContactsUpdatedEvent;
import ru.pelraro.framework.base.AppEventBus;
import ru.pelraro.framework.base.RoboticStateManager;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.instantmessanger.dao.persist.store.Store;
import ru.pelraro.instantmessanger.requests.FileCache;
import ru.pelraro.instantmessanger.data.ContactsStorage;
import ru.pelraro.instantmessanger.data.DataInitializer;
import ru.pelraro.instantmessanger.data.RequestManager;
import ru.pelraro.instantmessanger.event.DatetimeChangedEvent;
import ru.pelraro.instantmessanger.event.HasTopActivityEvent;
import ru.pelraro.instantmessanger.event.MemoryLowEvent;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListHelper;
import ru.pelraro.instantmessanger.history.HistoryManager;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.IcqStatusMapper;
import ru.pelraro.instantmessanger.icq.IcqWimListener;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.CountriesXmlParser;
import ru.pelraro.instantmessanger.imageloading.ImageCache;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.glide.GlideImageCache;
import ru.pelraro.instantmessanger.imageloading.glide.GlideImageLoader;
import ru.pelraro.instantmessanger.init.AppInitializer;
import ru.pelraro.instantmessanger.pinlock.PinLock;
import ru.pelraro.jproto.wim.WimListener;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.remote.RemoteClient;
import ru.pelraro.remote.RemoteClientFactory;
import ru.pelraro.sound.SoundManager;
import ru.pelraro.sound.SoundPlayer;
import ru.pelraro.sound.SoundPlayerFactory;
import ru.pelraro.sound.SoundTheme;
import ru.pelraro.sound.SoundThemeType;
import ru.pelraro.sound.SoundThemes;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.statistics.StatisticsListener;
import ru.pelraro.statistics.StatisticsTracker;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.events.bus.EventBus;
import ru.pelraro.toolkit.events.robotic.ErrorReporting;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.PlatformInfo;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.voip.Voip;

public class App extends Application {
	/**
	 * Posted as the same instance on every qualifying onTrimMemory call.
	 */
	private static final MemoryLowEvent memoryLowEvent = new MemoryLowEvent();
	/**
	 * Stack trace captured at the first onCreate; a later onCreate in the same process attaches it
	 * to the logged exception so both creation points show up together.
	 */
	private static Throwable creationTrace;
	private static App instance;
	/**
	 * Taken from elapsedRealtime, so it counts from boot and does not move when the wall clock is
	 * changed.
	 */
	public final long startTime;
	/**
	 * Posted with a delay by clearTopActivity; it clears hasTopActivity and posts the event only
	 * if no activity has set topActivity again in the meantime.
	 */
	public Runnable clearTopActivityTask;
	/**
	 * True when the current build was missing from upgrade_history at startup, which also covers a
	 * first install.
	 */
	boolean isUpgraded;
	public int buildNumber;
	public String versionName;
	public String version;
	public volatile ContactsStorage contactsStorage;
	public volatile boolean hasTopActivity;
	public volatile ContactNotifier contactNotifier;
	SoundPlayer soundPlayer;
	private static final com.cyrevia.mobile.controller.message.TypingNotifier typingNotifier = new com.cyrevia.mobile.controller.message.TypingNotifier();
	SoundManager soundManager;
	/**
	 * Seeded with the wall-clock time in milliseconds at creation; getMessageCookie increments it
	 * atomically, so each call in the process gets a distinct, rising value.
	 */
	private final AtomicLong messageCookie = new AtomicLong(System.currentTimeMillis());
	PopupRequests appState = new PopupRequests();
	private Gson gson;
	private StatisticsTracker statistics;
	private DebugFlags debugFlags;
	/**
	 * Server clock minus device clock in seconds; getServerTime and toLocalTime scale it by 1000.
	 * It is loaded from icq_time_offset in onCreate and changed through setTimeOffset.
	 */
	public volatile long timeOffset;
	private AppPreferences prefs;
	/**
	 * Non-null while an activity is on top; startActivity routes through it and clearTopActivity
	 * sets it to null.
	 */
	public Activity topActivity;
	private RequestManager requestManager;
	private RoboticStateManager roboticStateManager;
	public boolean isContactListWaiting;
	private EventBus eventBus;
	private RemoteClient remoteClient;
	private ClientState clientState = new ClientState();
	private ImageLoader imageLoader;
	private ImageCache imageCache;
	private PinLock pinLock;
	/**
	 * Created in onCreate before the storage-thread task that calls getStore().schedulePreload().
	 */
	private volatile Store store;
	private CrashReporter crashReporter;
	private Voip voip;

	private CallStateReceiver phoneStateReceiver;
	public Storage storage;
	private AudioHelper audioHelper;

	/**
	 * The app's file caches.
	 */
	public final class Storage {
		/**
		 * Resolved against getCacheDir() of the enclosing App, so a Storage can only be built once
		 * the base context is attached; onCreate builds it.
		 */
		public final FileCache fileCache = new FileCache(new File(getCacheDir(), "files"));
	}

	/**
	 * The system audio services the calls use.
	 */
	public static final class AudioHelper {
		public final AudioManager audioManager;

		AudioHelper(Context context) {
			this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	/**
	 * Runs before attachBaseContext, so it only prepares the delayed task and the start timestamp,
	 * nothing that needs a Context.
	 */
	public App() {
		this.clearTopActivityTask = new Runnable() {
			@Override
			public final void run() {
				if (App.this.topActivity == null) {
					Logger.debug("updateTopActivity: false");
					App.this.hasTopActivity = false;
					getEventBus().post(new HasTopActivityEvent(false));
				}
			}
		};
		this.startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Requires both feature support and either a signed-in profile or data already loaded into
	 * appState; the calls and voice checks below use the same rule. All three read instance and
	 * AppComponents, which onCreate sets.
	 */
	public static boolean isMessagingAllowed() {
		return AppComponents.featureSupport.isMessagingSupported() && (AppComponents.profileController.isLoggedIn() || instance.appState.dataLoaded);
	}

	public static boolean isCallsAllowed() {
		return AppComponents.featureSupport.isCallsSupported() && (AppComponents.profileController.isLoggedIn() || instance.appState.dataLoaded);
	}

	public static boolean isVoiceAllowed() {
		return AppComponents.featureSupport.isVoiceSupported() && (AppComponents.profileController.isLoggedIn() || instance.appState.dataLoaded);
	}

	public static boolean isLegacyMode() {
		return false;
	}

	public static boolean isTabletUi() {
		return false;
	}

	/** Throws when no profile is signed in. */
	public static void checkProfile() throws NoProfileException {
		if (AppComponents.profileController.getCurrentProfile() == null) {
			throw new NoProfileException("No profile");
		}
	}

	public static PinLock getPinLock() {
		return instance.pinLock;
	}

	public static ImageLoader getImageLoader() {
		return instance.imageLoader;
	}

	public static ImageCache getImageCache() {
		return instance.imageCache;
	}

	public static CrashReporter getCrashReporter() {
		return instance.crashReporter;
	}

	public static String getUpgradeHistory() {
		return instance.prefs.getString("upgrade_history", "");
	}

	/**
	 * Splits a history such as |100|200| into "", "100", "200" (String.split drops the trailing
	 * empty piece) and returns the second-to-last entry, here 100, the build before the newest.
	 * With a single build, |200| gives two pieces and so -1; a non-numeric entry also gives -1.
	 */
	public static int getLastUpgradeBuild() {
		String upgradeHistory = getUpgradeHistory();
		String[] builds = upgradeHistory.split("\\|");
		if (builds.length > 2) {
			try {
				return Integer.parseInt(builds[builds.length - 1 - 1]);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	public static App getInstance() {
		return instance;
	}

	public static PopupRequests getAppState() {
		return instance.appState;
	}

	public static Store getStore() {
		return instance.store;
	}

	public static AudioHelper getAudioHelper() {
		return instance.audioHelper;
	}

	public static Voip getVoip() {
		return instance.voip;
	}

	public static ContactNotifier getContactNotifier() {
		return instance.contactNotifier;
	}

	public static AppPreferences getPrefs() {
		return instance.prefs;
	}

	public static SoundPlayer getSoundPlayer() {
		return instance.soundPlayer;
	}

	public static com.cyrevia.mobile.controller.message.TypingNotifier getTypingNotifier() {
		return typingNotifier;
	}

	public static StatisticsTracker getStatistics() {
		return instance.statistics;
	}

	public static DebugFlags getDebugFlags() {
		return instance.debugFlags;
	}

	@Deprecated
	public static EventBus getEventBus() {
		return instance.eventBus;
	}

	public static RoboticStateManager getRoboticStateManager() {
		return instance.roboticStateManager;
	}

	public static RequestManager getRequestManager() {
		return instance.requestManager;
	}

	public static CallStateReceiver getPhoneStateReceiver() {
		return instance.phoneStateReceiver;
	}

	public static Gson getGson() {
		return instance.gson;
	}

	/**
	 * Returns false when nobody is signed in; a nickname made only of spaces counts as empty after
	 * trimming.
	 */
	public static boolean isNicknameEmpty() {
		if (!AppComponents.profileController.isLoggedIn()) {
			return false;
		}
		String nickname = AppComponents.profileController.getCurrentProfile().accountInfo.nickname;
		if (nickname != null) {
			nickname = nickname.trim();
		}
		return TextUtils.isEmpty(nickname);
	}

	/**
	 * Finds this process's name by matching its pid among the running processes; if there is no
	 * match or the list is null, the name stays null and the process counts as the main one.
	 * onCreate and onTrimMemory skip their work in the :background and :leakcanary processes.
	 */
	private boolean isHelperProcess() {
		String processName = null;
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) getSystemService("activity");
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
				if (processInfo.pid == pid) {
					processName = processInfo.processName;
					break;
				}
			}
		}
		return processName != null && (processName.endsWith(":background") || processName.endsWith(":leakcanary"));
	}

	public static WimListener createWimListener() {
		return new IcqWimListener();
	}

	public static boolean isWaitingForContactList() {
		return instance.prefs.getBoolean("app_force_wait_for_contact_list", false);
	}

	public static String getDefaultTitle() {
		return instance.getString(2131231535);
	}

	public static Class<?> getWidgetProviderClass() {
		return IcqCombinedWidgetProvider.class;
	}

	/**
	 * Builds a description of the intent's component and extras, then calls
	 * DebugUtils.reportError; the wrapping methods then return a neutral value instead of letting
	 * the exception escape.
	 */
	private static void logSecurityException(final Intent intent, final SecurityException e, final String methodName) {
		final String componentDesc = intent == null ? "intent is null" : ((intent.getComponent() == null) ? "component is null" : intent.getComponent().toString());
		new SecurityException("" + methodName + " failed; intent: " + componentDesc + " data: " + ((intent == null) ? "intent is null" : AndroidUtils.bundleToString(intent.getExtras())), e);
		DebugUtils.reportError();
	}

	/**
	 * Produces name/6.11 (Android; SDK level; release; incremental; model; locale tag;
	 * versionCode), with the name taken from a string resource. Returns an empty string if the
	 * package info lookup fails. onCreate installs the result as the http.agent system property.
	 */
	public final String getUserAgent() {
		PackageInfo packageInfo;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		return this.getString(2131231591) + '/' + "6.11" + " (Android; " + Build.VERSION.SDK_INT + "; " + Build.VERSION.RELEASE + "; " + Build.VERSION.INCREMENTAL + "; " + Build.MODEL + "; " + Util.getLocaleTag() + "; " + packageInfo.versionCode + ")";
	}

	/**
	 * Registers phoneStateReceiver first, so onCreate must already have created it. The libverify
	 * check runs only while icq_libverify_account_checked is absent from the checked keys and the
	 * current profile holds a verification token. With a session id present it runs at once;
	 * otherwise a LibverifyCallback built on the same helper is added as a listener on the
	 * profile's events.
	 */
	public final void checkLibverifyAccount() {
		final IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
		this.registerReceiver(this.phoneStateReceiver, intentFilter);

		final LoginHelper loginHelper = LoginHelperFactory.create(this);
		if (!LoginHelper.getCheckedKeys().contains("icq_libverify_account_checked")) {
			final ICQProfile currentProfile = AppComponents.profileController.getCurrentProfile();
			if (currentProfile != null && !TextUtils.isEmpty(currentProfile.accountInfo.verificationToken)) {
				if (!TextUtils.isEmpty(currentProfile.session.wimSession.aimsid)) {
					loginHelper.checkLibverify(currentProfile);
				} else {
					LibverifyCallback callback = new LibverifyCallback(loginHelper);
					currentProfile.profileEvents.addListener(callback);
				}
			}
		}
	}

	/**
	 * Hands AbsyncStartTask to the short-task pool, so this returns before the task runs.
	 */
	public final void startAbsync() {
		ThreadPool.getInstance().getShortTaskThreads().execute(new AbsyncStartTask(this));
	}

	public final long getMessageCookie() {
		return this.messageCookie.incrementAndGet();
	}

	/**
	 * Example: an offset of 5 turns a local 1,000,000 ms into a server time of 1,005,000 ms;
	 * toLocalTime subtracts the same amount.
	 */
	public final long getServerTime() {
		return System.currentTimeMillis() + this.timeOffset * 1000L;
	}

	/**
	 * Must run before the upgrade-history step in onCreate, which reads buildNumber. If the lookup
	 * fails, buildNumber keeps its previous value (0 on a fresh object) and both strings become
	 * UNKNOWN.
	 */
	public final void loadVersionInfo() {
		try {
			this.buildNumber = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			this.versionName = "6.11";
			this.version = this.versionName + " (build " + this.buildNumber + ")";
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtils.logException(e);
			final String versionName = "UNKNOWN";
			this.versionName = versionName;
			this.version = versionName;
		}
	}

	/**
	 * Created on first use and kept for later calls; onCreate reaches it only on an upgrade from
	 * an earlier build.
	 */
	final RemoteClient getRemoteClient() {
		if (this.remoteClient == null) {
			this.remoteClient = RemoteClientFactory.create(this);
		}
		return this.remoteClient;
	}

	/**
	 * Only a change from non-null starts the 5-second timer. If another activity sets topActivity
	 * before the timer fires, the task sees it and posts nothing, so quick switches between
	 * activities do not report the app as having no top activity.
	 */
	public final void clearTopActivity() {
		if (this.topActivity != null) {
			this.topActivity = null;
			TaskExecutor.postDelayed(this.clearTopActivityTask, 5000L);
		}
	}

	@Override
	protected void attachBaseContext(final Context context) {
		super.attachBaseContext(context);
	}

	public final long toLocalTime(final long n) {
		return n - this.timeOffset * 1000L;
	}

	/**
	 * Offsets are in seconds, and changes of 30 or less are ignored. From 0, a new value of 20 is
	 * dropped, while 45 is stored, date formats are rebuilt, DatetimeChangedEvent is posted and
	 * the value is saved under icq_time_offset for the next launch.
	 */
	public final void setTimeOffset(long timeOffset) {
		if (Math.abs(this.timeOffset - timeOffset) > 30L) {
			this.timeOffset = timeOffset;
			AndroidUtils.initDateFormats();
			instance.eventBus.post(new DatetimeChangedEvent());
			this.prefs.edit().putLong("icq_time_offset", timeOffset).apply();
		}
	}

	/**
	 * Main thread only. Setting true adds AWAITING_FOR_CONTACT_LIST to the state manager. Clearing
	 * removes it and also resets the saved app_force_wait_for_contact_list flag that
	 * isWaitingForContactList reads, writing only when that flag is set.
	 */
	public final void setContactListWaiting(boolean isContactListWaiting) {
		TaskExecutor.ensureMainThread();
		this.isContactListWaiting = isContactListWaiting;
		if (isContactListWaiting) {
			instance.roboticStateManager.addState(AppState.AWAITING_FOR_CONTACT_LIST);
		} else {
			instance.roboticStateManager.removeState(AppState.AWAITING_FOR_CONTACT_LIST);
			if (instance.prefs.getBoolean("app_force_wait_for_contact_list", false)) {
				instance.prefs.edit()
						.putBoolean("app_force_wait_for_contact_list", false)
						.apply();
			}
		}
	}

	/**
	 * A SecurityException from the system becomes a report and false instead of propagating;
	 * startService and both registerReceiver overloads follow the same pattern and return null.
	 */
	@Override
	public boolean bindService(Intent intent, ServiceConnection serviceConnection, int n) {
		try {
			return super.bindService(intent, serviceConnection, n);
		} catch (SecurityException e) {
			logSecurityException(intent, e, "bindService");
			return false;
		}
	}

	/**
	 * Tries ANDROID_ID, then the ro.serialno property, then the telephony device id, then a fixed
	 * constant, keeping the first non-empty one, and prefixes the result with agent-.
	 */
	public final String getAppDeviceId() {
		String androidId = Settings.Secure.getString(this.getContentResolver(), "android_id");
		if (TextUtils.isEmpty(androidId)) {
			androidId = System.getProperty("ro.serialno");
			if (TextUtils.isEmpty(androidId)) {
				final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
				androidId = ((telephonyManager != null) ? telephonyManager.getDeviceId() : null);
				if (TextUtils.isEmpty(androidId)) {
					androidId = "BADDEF";
				}
			}
		}
		return "agent-" + androidId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Helper processes return right after super.onCreate, leaving instance and AppComponents
		// unset in those processes.
		if (this.isHelperProcess()) {
			return;
		}
		// A second call in the same process is logged together with the first creation trace, and
		// this object then replaces instance.
		if (App.instance != null) {
			DebugUtils.logException(new Exception("Yes, App.onCreate() could be called twice! First: " + App.instance +
					"; second: " + this, App.creationTrace));
		}
		// Set before anything else because the static getters used below, and by the components
		// created here, read it.
		App.instance = this;
		appState.messageHistory = new ru.pelraro.instantmessanger.icq.status.MessageHistory(this);
		App.creationTrace = new Throwable("First stack trace");
		this.loadVersionInfo();
		this.debugFlags = new DebugFlags(this);
		// Preferences and the event bus must exist before anything that reads getPrefs or
		// getEventBus, such as PinLock, the sound theme loader and the upgrade-history block.
		this.prefs = new AppPreferences(this);
		this.eventBus = new AppEventBus();
		roboticStateManager = new RoboticStateManager(new ErrorReporting.Listener() {
			@Override
			public void onError(RuntimeException e) {
				Logger.error(LogCategory.MISC, e, "error in RoboticStateManager");
			}
		});
		net.hockeyapp.android.CrashManager.register(this);
		this.crashReporter = CrashReporter.INSTANCE;
		this.gson = new Gson();
		ThreadPool.getInstance().bindAndroidAnnotations();

		Context context = this.getApplicationContext();
		// Fills the static AppComponents slots that isMessagingAllowed and the other checks rely
		// on.
		AppComponents.networkMonitor = NetworkMonitor.getInstance(context);
		AppComponents.historyManager = HistoryManager.getInstance(context);
		AppComponents.historyController = HistoryController.getInstance(context);
		AppComponents.profileController = ProfileController.getInstance(context);
		AppComponents.contactController = ContactController.getInstance(context);
		AppComponents.chatController = ChatController.getInstance(context);
		AppComponents.fileController = FileController.getInstance(context);
		AppComponents.avatarController = AvatarController.getInstance(context);
		AppComponents.presenceController = PresenceController.getInstance(context);
		AppComponents.soundPlayerFactory = SoundPlayerFactory.getInstance(context);
		AppComponents.contactListHelper = ContactListHelper.getInstance(context);
		AppComponents.connectionController = ConnectionController.getInstance(context);
		// One HistoryCache instance serves as both historyCache and messageCache.
		AppComponents.historyCache = AppComponents.messageCache = HistoryCache.getInstance(context);
		AppComponents.messageHistory = MessageStorage.getInstance(context);
		AppComponents.messageController = MessageController.getInstance(context);
		// On the main thread AccountController is built directly. From any other thread, an
		// AccountLoaderTask runs on the UI thread and this thread blocks until it returns.
		AppComponents.accountController = android.os.Looper.getMainLooper().isCurrentThread() ? AccountController.getInstance(context, false) :
				TaskExecutor.runOnUiAndWait(new FutureTask<>(new AccountLoaderTask(context)));
		AppComponents.snapUploadHelper = SnapUploadManager_.getInstance_(context);
		SnapUploadManager_.getInstance_(context).initBean();
		AppComponents.notificationController = NotificationController.getInstance(context);
		AppComponents.featureSupport = FeatureSupport.getInstance(context);
		AppComponents.contactsController = ContactsController.getInstance(context);
		AppComponents.settingsController = SettingsController.getInstance(context);
		AppComponents.mediaController = MediaController.getInstance(context);
		AppComponents.foregroundTracker = ForegroundTrackerFactory.getInstance(context);
		AppComponents.clientServices = ClientServices.getInstance(context);
		AppComponents.configController = ConfigController.getInstance(context);
		AppComponents.photoController = PhotoController.getInstance(context);
		AppComponents.locationController = LocationController.getInstance(context);
		AppComponents.pushController = PushController.getInstance(context);
		AppComponents.pttController = PttController.getInstance(context);
		AppComponents.callController = CallController.getInstance(context);
		AppComponents.statusController = StatusController.getInstance(context);
		AppComponents.pttPlayerController = PttPlayerController.getInstance(context);
		AppComponents.protoController = ProtoController.getInstance(context);
		AppComponents.snapController = SnapController.getInstance(context);
		AppComponents.displayHelper = DisplayHelper.getInstance(context);
		AppComponents.groupController = GroupController.getInstance(context);
		AppComponents.phoneController = PhoneController.getInstance(context);
		AppComponents.voiceChatController = VoiceChatController.getInstance(context);

		this.requestManager = new RequestManager();
		LibraryInitializer.Holder.INSTANCE.init(this);
		Statistics.SettingsStats.StartTimeStats.markDataStart();
		this.pinLock = new PinLock(this.eventBus);
		// The foreground tracker receives activity lifecycle callbacks for the application, and
		// PinLock is added as one of its listeners.
		final ForegroundTracker foregroundTracker = AppComponents.foregroundTracker;
		foregroundTracker.application.registerActivityLifecycleCallbacks(foregroundTracker);
		final PinLock pinLock = this.pinLock;
		foregroundTracker.listeners.addListener(pinLock);

		Logger.info("App started");
		this.imageLoader = new GlideImageLoader();
		this.imageCache = new GlideImageCache();
		this.soundPlayer = new SoundPlayer();
		this.storage = new Storage();
		this.audioHelper = new AudioHelper(this);
		this.soundManager = new SoundManager();
		// SoundThemeLoader runs on a pool thread and reads soundManager and getPrefs, so both are
		// assigned before it is queued.
		ThreadPool.getInstance().getShortTaskThreads().execute(new SoundThemeLoader(this));
		// Restores the offset saved by setTimeOffset; 0 when none was saved.
		this.timeOffset = this.prefs.getLong("icq_time_offset", 0L);
		com.facebook.FacebookSdk.sdkInitialize(this);
		com.facebook.appevents.AppEventsLogger.activateApp(this);
		this.statistics = new StatisticsTracker(this);

		// upgrade_history lists every installed build as |build|build|
		final String upgradeHistory = getUpgradeHistory();
		// Example: with an empty history and build 100, the build is absent, so the string becomes
		// | and then |100| before being saved.
		isUpgraded = !upgradeHistory.contains("|" + buildNumber + "|");
		if (isUpgraded) {
			String upgradeHistoryWithBuild = upgradeHistory;
			if (!upgradeHistoryWithBuild.endsWith("|")) {
				upgradeHistoryWithBuild += '|';
			}
			final String newUpgradeHistory = upgradeHistoryWithBuild + buildNumber + '|';
			instance.prefs.edit().putString("upgrade_history", newUpgradeHistory).apply();
			// Reads the history with the current build appended and takes the entry before it; -1
			// means there is no earlier build, and the else branch handles that first-install
			// case.
			int lastBuildNumber = getLastUpgradeBuild();
			if (lastBuildNumber != -1) {
				// On an upgrade from an earlier build, invite support is marked, both suggestion
				// timers are reset to 0 and the remote client is refreshed.
				SharedPreferences.Editor editor = Counters.SingletonHolder.getInstance().editor;
				Counters.putBooleanCounter(editor, Counters.Invite.SUPPORTED, true);
				Counters.putLongCounter(editor, Counters.Timers.NEXT_SHOW_PYMK_IN_CONTACT_LIST, 0L);
				Counters.putLongCounter(editor, Counters.Timers.NEXT_SHOW_PYMK_IN_CHAT_LIST, 0L);
				getRemoteClient().refresh();
				Counters.CounterKey supported = Counters.Invite.SUPPORTED;
				// This check reads prefs directly, while the editor's pending changes wait for
				// editor.apply() below.
				if (!Counters.SingletonHolder.getInstance().prefs.contains(supported.getKey())) {
					Counters.putBooleanCounter(editor, Counters.Invite.PROCEEDED, true);
				}
				if (Counters.getLongCounter(Counters.RateUs.FIRST_CHECK) != 0L) {
					final long currentTimeMillis = System.currentTimeMillis();
					Counters.putLongCounter(editor, Counters.RateUs.FIRST_CHECK, currentTimeMillis);
				}
				editor.apply();
				// The quick response preference is turned off once: quick_response_reset is
				// written in the same edit, so later upgrades leave the user's choice alone.
				if (PlatformInfo.isQuickResponseSupported() && !getInstance().prefs.getBoolean("quick_response_reset", false)) {
					getInstance().prefs.edit().putBoolean("preference_quick_response", false).putBoolean("quick_response_reset", true).apply();
				}
				// A previous build below 817035 gets its suggested contacts reset, and one up to
				// 818592 also gets postRegistrationFinished set to true.
				if (lastBuildNumber < 817035) {
					ContactPermissions.resetSuggestedContacts();
				}
				RegistrationStorage registrationStorage = ControllerHolder.getInstance(this).registrationStorage;
				if (lastBuildNumber <= 818592) {
					registrationStorage.preferences.booleanField("postRegistrationFinished", false).put(true);
				}
			} else {
				// First install: turns on the video call banner and asks for the first-open screen
				// to be handled.
				Counters.setBooleanCounter(Counters.Usage.SHOW_VIDEO_CALL_BANNER, true);
				getInstance().prefs.setHandleFirstOpenScreen(true);
			}
		}

		this.voip = new Voip();
		AppComponents.profileController.loadAccounts();
		this.contactNotifier = new ContactNotifier();
		// The WIM developer id comes from a string resource, and the user agent goes into
		// http.agent, both before AppInitializer runs.
		WimRequest.DEV_ID = this.getResources().getString(2131231594);
		System.setProperty("http.agent", this.getUserAgent());
		AppInitializer.init();
		AppComponents.featureSupport.initFeatures();
		// Created here; checkLibverifyAccount registers this receiver, so it must be called after
		// this point.
		this.phoneStateReceiver = new CallStateReceiver(this);
		this.store = new Store();
		// On the storage thread, status mapping is initialised, then contactsStorage is built,
		// then the store preload is scheduled. contactsStorage stays null until this runs and is
		// volatile, so other threads see the new object.
		ThreadPool.getInstance().getStorageTasksThread()
				.execute(new Runnable() {
					@Override
					public final void run() {
						IcqStatusMapper.init(App.getInstance());
						App.this.contactsStorage = new ContactsStorage();
						App.getStore().schedulePreload();
					}
				});

		Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
		// new Handler() binds to the main looper because onCreate runs on the main thread, so
		// onChange and the ContactsUpdatedEvent post happen there; passing false means changes to
		// descendant URIs are not reported.
		this.getContentResolver().registerContentObserver(uri, false, new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Logger.verbose("System contacts were updated");
				getEventBus().post(new ContactsUpdatedEvent());
			}
		});
		IcqStatusMapper.initialize();
		DataInitializer.initialize();
		CountriesXmlParser.initialize();
		RequestManager.initialize();
		// The tracker is created with a key from a string resource, and launch and location
		// tracking are configured before initTracker starts it.
		ru.pelraro.android.mytracker.MyTracker.createTracker(getString(2131231537), this);
		ru.pelraro.android.mytracker.MyTracker.getTrackerConfig().enableLaunchTracking();
		ru.pelraro.android.mytracker.MyTracker.getTrackerConfig().enableLocationTracking();
		ru.pelraro.android.mytracker.MyTracker.initTracker();

		AppComponents.profileController.addListener(new StatisticsListener());
		// The data loader starts after the accounts are loaded and the statistics listener is in
		// place.
		DataLoader.getInstance(this).start();
		pl.droidsonroids.gif.LibraryLoader.initialize(this.getApplicationContext());
	}

	@Override
	public void onTrimMemory(final int n) {
		super.onTrimMemory(n);
		// Helper processes ignore trim events, and so do levels below TRIM_MEMORY_MODERATE. The same
		// event instance is posted every time.
		if (this.isHelperProcess() || n < ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			return;
		}
		instance.eventBus.post(memoryLowEvent);
	}

	/**
	 * Same as startAbsync, but for one profile; it returns at once.
	 */
	public final void startProfileAbsync(final ICQProfile icqProfile) {
		ThreadPool.getInstance().getShortTaskThreads().execute(new AbsyncProfileTask(this, icqProfile));
	}

	@Override
	public Intent registerReceiver(final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter) {
		try {
			return super.registerReceiver(broadcastReceiver, intentFilter);
		} catch (SecurityException ignored) {
			DebugUtils.reportError();
			return null;
		}
	}

	@Override
	public Intent registerReceiver(final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter, final String s, final Handler handler) {
		try {
			return super.registerReceiver(broadcastReceiver, intentFilter, s, handler);
		} catch (SecurityException ignored) {
			DebugUtils.reportError();
			return null;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// When an activity is on top and the caller did not set FLAG_ACTIVITY_NEW_TASK, that activity
		// starts the intent. Otherwise the flag is added before the application context starts it.
		if (this.topActivity != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			this.topActivity.startActivity(intent);
		} else {
			Logger.logWithArgs("App startActivity intent {}, extras {}", intent, AndroidUtils.bundleToString(intent.getExtras()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// A SecurityException here is reported and swallowed, so the caller gets no signal
				// that nothing was started.
				super.startActivity(intent);
			} catch (SecurityException e) {
				logSecurityException(intent, e, "startActivity");
			}
		}
	}

	@Override
	public ComponentName startService(Intent intent) {
		try {
			return super.startService(intent);
		} catch (SecurityException e) {
			logSecurityException(intent, e, "startService");
			return null;
		}
	}

	/**
	 * Prepares the sound manager and sets the sound theme saved in the preferences.
	 */
	static final class SoundThemeLoader implements Runnable {
		final App app;

		SoundThemeLoader(App app) {
			this.app = app;
		}

		@Override
		public final void run() {
			SoundManager soundManager = this.app.soundManager;
			TaskExecutor.checkThread();
			// The manager is prepared before any theme is set.
			soundManager.prepare();
			SoundTheme theme = SoundThemes.parse(App.getPrefs().getString("sound_theme", ""));
			// When parsing sound_theme yields null, for example with no saved value, the default
			// theme is used.
			if (theme == null) {
				theme = SoundManager.getDefaultTheme();
			}
			// A custom active theme also becomes customTheme; otherwise customTheme is restored
			// from custom_sound_theme, and that parse may also yield null.
			if (theme.getType() == SoundThemeType.custom) {
				soundManager.customTheme = theme;
			} else {
				soundManager.customTheme = SoundThemes.parse(App.getPrefs().getString("custom_sound_theme", ""));
			}
			soundManager.setTheme(theme);
			// The listener is registered only after the initial theme is applied, so later
			// preference edits reach soundManager.
			App.getPrefs().registerOnSharedPreferenceChangeListener(soundManager);
		}
	}
}
