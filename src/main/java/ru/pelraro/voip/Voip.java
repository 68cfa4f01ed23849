/*
 * Wraps a native call engine (Voip2) that is built once on a background thread when the object is
 * constructed. Public methods call checkVoip, which blocks on that build and reports whether the
 * engine is usable. Calls and incoming messages that arrive while the engine is still being built
 * are parked in a single queuedTask slot and posted to the UI thread once creation succeeds.
 * Engine events come back through the inner Callbacks class, which updates the shared fields
 * (call, streams, flags) and passes the news to the registered listeners, mostly on the UI thread.
 * A call is created by start or onInvite, moved along by session events, and released by endCall
 * or deleteCall. finishState keeps the outcome of the last call.
 */
package ru.pelraro.voip;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.cyrevia.mobile.client.features.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.core.AppComponents;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.StatParams;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.ContentUris2;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.voip2.VoipBuilder2;
import ru.pelraro.voip2.VoipException2;

public class Voip {

    /**
     * Subfolder of the storage dir that setupConfigFile creates for engine logs and RTP dumps when
     * the RTP_DUMP feature is on.
     */
    private static final String LOG_FOLDER_NAME = "RtpDump";

    /**
     * 150 * 1024 * 1024 = 157,286,400 bytes; setupConfigFile trims the dump folder to this size
     * each time it runs.
     */
    private static final long MAX_LOG_FOLDER_SIZE = 150 * 1024 * 1024L;

    /**
     * Static and null until setupConfigFile succeeds. It is passed as-is to VoipBuilder2.Create,
     * and dumping is enabled only when this and paramDbJson are both non-null.
     */
    private static String logDirPath;

    /**
     * JSON engine parameters that point logging and RTP dumping at logDirPath; null when the
     * feature is off or the folder could not be made.
     */
    private static String paramDbJson;

    /**
     * Current call or null. start and onInvite replace it, and deleteCall releases and clears it;
     * several methods touch it under synchronized(this).
     */
    private VoipCall call;

    /**
     * -1 means not yet queried. selectCamera compares the new device count with this old value to
     * decide whether to rebuild cameraUids.
     */
    private int cameraCount;

    /**
     * Capture device uids indexed by engine device index. An entry is "" when the engine gave no
     * info or no uid for that index.
     */
    private String[] cameraUids;

    private boolean cipherEnabled;

    /**
     * Makes sure a creation error goes to DebugUtils.logException only the first time checkVoip
     * sees it.
     */
    private volatile boolean createErrorReported;

    private String emojiString;

    /**
     * Snapshot of the last finished call. It is cleared when a new outgoing call starts or an
     * invite arrives, and read by getCallDuration and getFinishReason.
     */
    private volatile FinishState finishState;

    /**
     * Set on the first successful doReadVoipMsg and never cleared here;
     * muteIncomingCallNotification checks it together with firstOutgoingVoipMsgSent_workaround.
     */
    private boolean firstIncomingVoipMsgRead_workaround;

    /**
     * Set after the first SendVoipMsg goes out for the current profile and never cleared here.
     */
    private boolean firstOutgoingVoipMsgSent_workaround;

    private boolean gsmCallActive;

    /**
     * True from createAsync until its background task ends. While true, checkVoip does not take
     * its fast path, and startCall and readVoipMsg queue their work instead of running it.
     */
    private volatile boolean libraryCreating;

    /**
     * Keyed by listener tag, so at most one listener per tag. Callbacks iterate the values to fan
     * out engine events.
     */
    private final Map<String, VoipData.CallStateListener> listeners;

    /**
     * Mask engine state. initMaskEngine runs only from NotInited, loadMask needs InitOk, and
     * MaskEngineInitStatus moves Initializing or Deinitializing to a final state.
     */
    private MaskInitState maskInitState;

    private boolean minimalBandwidthMode;

    /**
     * Lets loadSounds do its work only once, on the first doReadVoipMsg after the engine is ready.
     */
    private boolean needLoadSounds = true;

    /**
     * Single slot for work requested during engine creation. A later request overwrites an earlier
     * one. The runnable clears the slot itself when it runs.
     */
    private Runnable queuedTask;

    /**
     * Set by muteIncomingCallNotification when no voip message has yet been read or sent. The next
     * successful doReadVoipMsg consumes it by delaying that read by 100 ms.
     */
    private boolean readVoipMsgWithDelay_workaround;

    private final VoipStreams streams = new VoipStreams();

    private boolean useFrontCamera;

    private Voip2.VideoDeviceCapability videoDeviceCapability;

    /**
     * Set only after videoSupported is written, so a reader that sees true also sees the cached
     * result.
     */
    private volatile boolean videoSupportChecked;

    private volatile boolean videoSupported;

    /**
     * Null while creating, or after creation failed in the background task.
     */
    private volatile Voip2 voip;

    private Throwable voipCreateError;

    /**
     * Future of the creation task; checkVoip waits on it with get().
     */
    private Future<?> voipInit;

    private static boolean shouldLog() {
        return AppComponents.featureSupport.isEnabled(Feature.RTP_DUMP);
    }

    /**
     * Builds the dump config. If the folder does not exist and mkdirs fails, it returns early and
     * leaves both static fields null, so the engine is created without dumping. On success
     * paramDbJson becomes, for example, {"logMode":"1","logPath":"<abs path>","rtpDumpMode":"1"}.
     */
    private static void setupConfigFile() {
        File rtpFolder = new File(ContentUris2.getStorageDir(), LOG_FOLDER_NAME);
        if (!rtpFolder.exists()) {
            boolean success = rtpFolder.mkdirs();
            if (!success) {
                return;
            }
        }
        logDirPath = rtpFolder.getAbsolutePath();
        paramDbJson = String.format("{\"logMode\":\"1\",\"logPath\":\"%s\",\"rtpDumpMode\":\"1\"}", logDirPath);
        AndroidUtils.trimFolder(rtpFolder, MAX_LOG_FOLDER_SIZE);
    }

    public static boolean shouldAutoAccept() {
        return false;
    }

    /**
     * Starts engine creation right away so later calls only wait for what is left of it. Starting
     * with the front camera preferred affects which index selectCamera picks.
     */
    public Voip() {
        this.listeners = new HashMap();
        this.cameraCount = -1;
        this.useFrontCamera = true;
        this.maskInitState = MaskInitState.NotInited;
        createAsync();
    }

    /**
     * Reports whether the engine is usable. The fast path is a built engine with no creation
     * running. Otherwise it blocks the calling thread on voipInit until the background task ends.
     * The task catches every Throwable itself, so the result depends only on voipCreateError. A
     * NoNeonInstructionSet error picks the first of two toast ids and any other error picks the
     * second. When needInitError is set, that id is shown with the given context.
     */
    private boolean checkVoip(Context context, boolean needInitError) {
        if (this.voip != null && !this.libraryCreating) {
            return true;
        }
        try {
            // Interruption or an execution exception is ignored here; the creation task stores its
            // own failure in voipCreateError.
            this.voipInit.get();
        } catch (InterruptedException | ExecutionException e) {
            // creation failures are reported through voipCreateError below
        }
        int err = -1;
        if (this.voipCreateError != null) {
            err = this.voipCreateError instanceof VoipException2.NoNeonInstructionSet ? 2131231454 : 2131231452;
            if (!this.createErrorReported) {
                this.createErrorReported = true;
                DebugUtils.logException(this.voipCreateError);
            }
        }
        // -1 is the marker for no creation error, so a finished build with no stored error counts
        // as ready.
        if (err == -1) {
            return true;
        }
        if (needInitError) {
            AndroidUtils.showToast(context, err, false);
        }
        return false;
    }

    /**
     * Does nothing if an engine already exists. libraryCreating is set before the task is
     * submitted, so callers see the busy state at once.
     */
    private void createAsync() {
        if (this.voip != null) {
            return;
        }
        this.libraryCreating = true;
        this.voipInit = ThreadPool.getInstance().getNoncriticalThread().submit(new Runnable() {
            public void run() {
                Logger.debug("Creating VoIP engine...");
                if (Voip.shouldLog()) {
                    Voip.setupConfigFile();
                }
                // Clears any earlier failure so this attempt's outcome alone decides what
                // checkVoip reports.
                Voip.this.voipCreateError = null;
                try {
                    // Observers are registered before Init, and a false Init is turned into an
                    // exception. Any failure along this chain ends in the catch, which stores the
                    // error and nulls voip so a half-built engine is never used.
                    Voip.this.voip = VoipBuilder2.Create(App.getInstance(), Voip.logDirPath, Voip.paramDbJson);
                    Logger.debug(Voip.this.voip.GetVoipVersion());
                    Callbacks callbacks = new Callbacks();
                    Voip.this.voip.RegisterObservers(callbacks, callbacks);
                    if (!Voip.this.voip.Init()) {
                        throw new RuntimeException("voip init error!");
                    }
                    // Dumping is on only when setupConfigFile succeeded, in this run or an earlier
                    // one, since the static fields are never reset.
                    Voip.this.voip.EnableRtpDump(Voip.logDirPath != null && Voip.paramDbJson != null);
                } catch (Throwable e) {
                    Voip.this.voipCreateError = e;
                    Voip.this.voip = null;
                }
                Logger.debug("VoIP engine created: {}", Boolean.valueOf(Voip.this.voipCreateError == null));
                // Cleared before camera and sound setup, so checkVoip's fast path holds from here
                // on. Queued work is posted only when creation succeeded; on failure queuedTask is
                // left in place.
                Voip.this.libraryCreating = false;
                if (Voip.this.voip != null) {
                    Voip.this.selectCamera();
                    List<Types.SoundEvent> list = new ArrayList();
                    list.add(Types.SoundEvent.SoundEvent_WaitingForAccept_Confirmed);
                    Voip.this.loadSound(App.getInstance().getResources(), 2131165189, list, null);
                    if (Voip.this.queuedTask != null) {
                        TaskExecutor.postToUi(Voip.this.queuedTask);
                    }
                }
            }
        });
    }

    /**
     * Calls loadSounds first, so sounds are set up lazily on the first incoming message. A
     * successful message goes to the engine, delayed once by 100 ms when
     * readVoipMsgWithDelay_workaround is set. An ack is sent whenever msgId > 0, and it carries
     * the success flag even when the message itself was not passed on.
     */
    private void doReadVoipMsg(final String profileId, final Types.VoipIncomingMsg msg, final byte[] data, int msgId, boolean success) {
        loadSounds();
        if (success) {
            if (!this.firstIncomingVoipMsgRead_workaround) {
                this.firstIncomingVoipMsgRead_workaround = true;
            }
            if (this.readVoipMsgWithDelay_workaround) {
                this.readVoipMsgWithDelay_workaround = false;
                TaskExecutor.postToUiDelayed(new Runnable() {
                    public void run() {
                        Voip.this.voip.ReadVoipMsg(profileId, msg, data, null);
                    }
                }, 100);
            } else {
                this.voip.ReadVoipMsg(profileId, msg, data, null);
            }
        }
        if (msgId > 0) {
            this.voip.ReadVoipAck(profileId, msgId, success);
        }
    }

    /**
     * The speaker counts as on only when speakerphone is on and no wired headset or A2DP device is
     * active. For example, speakerphone on with a Bluetooth A2DP headset gives false.
     */
    private boolean getLoudspeakerMode() {
        AudioManager am = App.getAudioHelper().audioManager;
        boolean headsetConnected = am.isWiredHeadsetOn() || am.isBluetoothA2dpOn();
        if (am.isSpeakerphoneOn() && !headsetConnected) {
            return true;
        }
        return false;
    }

    /**
     * Reuses one event list and clears it between calls, so each raw sound is bound only to its
     * own events. The busy and hold sounds get no vibration. The four hangup events and the
     * connected event get the vibra pattern.
     */
    private void loadEndCallSoundsSet(Resources res, long[] vibra) {
        List<Types.SoundEvent> events = new ArrayList();
        events.add(Types.SoundEvent.SoundEvent_HangupRemoteBusy);
        loadSound(res, 2131165184, events, null);
        events.clear();
        events.add(Types.SoundEvent.SoundEvent_Hold);
        loadSound(res, 2131165187, events, null);
        events.clear();
        events.add(Types.SoundEvent.SoundEvent_HangupByError);
        events.add(Types.SoundEvent.SoundEvent_HangupLocal);
        events.add(Types.SoundEvent.SoundEvent_HangupRemote);
        events.add(Types.SoundEvent.SoundEvent_HangupHandledByAnotherInstance);
        loadSound(res, 2131165186, events, vibra);
        events.clear();
        events.add(Types.SoundEvent.SoundEvent_Connected);
        loadSound(res, 2131165185, events, vibra);
    }

    /**
     * The incoming ring is set by resource URI rather than by bytes, with a vibra pattern of 1000
     * and 500.
     */
    private void loadIncomingSoundsSet() {
        setSoundByUri("call_incoming", Types.SoundEvent.SoundEvent_IncomingInvite, new long[]{1000, 500});
    }

    /**
     * The waiting, reconnecting and connecting events all share one raw sound with no vibration.
     */
    private void loadOutgoingSoundsSet(Resources res) {
        Logger.debug("loadOutgoingSoundsSet");
        List<Types.SoundEvent> events = new ArrayList();
        events.add(Types.SoundEvent.SoundEvent_WaitingForAccept);
        events.add(Types.SoundEvent.SoundEvent_Reconnecting);
        events.add(Types.SoundEvent.SoundEvent_Connecting);
        loadSound(res, 2131165190, events, null);
    }

    /**
     * Reads the whole raw resource into memory in 4096-byte chunks, then hands the same byte array
     * to the engine for every listed event. An empty resource registers nothing. Any failure is
     * logged and swallowed, so one bad sound does not stop the remaining sets from loading. The
     * vibra length is passed as 0 when vibra is null.
     */
    private void loadSound(Resources res, int rawSoundResId, List<Types.SoundEvent> events, long[] vibra) {
        try {
            InputStream in = res.openRawResource(rawSoundResId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int bytesRead = in.read(buffer, 0, buffer.length);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
            }
            AndroidUtils.closeQuietly(in);
            out.flush();
            if (out.size() > 0) {
                byte[] soundBuf = out.toByteArray();
                for (Types.SoundEvent event : events) {
                    this.voip.SetSystemSound(event, soundBuf, soundBuf.length, vibra, vibra != null ? vibra.length : 0);
                }
            }
        } catch (Throwable e) {
            DebugUtils.logException(e);
        }
    }

    /**
     * Loads only when the engine is ready. Otherwise needLoadSounds stays true and the next call
     * tries again. The flag is cleared before loading, so a sound that fails inside loadSound is
     * not retried.
     */
    private void loadSounds() {
        Logger.debug("loadSounds needLoadSounds:{}, voip:{}, libraryCreating:{}", Boolean.valueOf(this.needLoadSounds), this.voip, Boolean.valueOf(this.libraryCreating));
        if (this.needLoadSounds && this.voip != null && !this.libraryCreating) {
            this.needLoadSounds = false;
            Resources res = App.getInstance().getResources();
            loadOutgoingSoundsSet(res);
            loadIncomingSoundsSet();
            // The same 160/80 vibra pattern is used for the hangup group and the connected sound.
            loadEndCallSoundsSet(res, new long[]{160, 80});
        }
    }

    /**
     * If no voip message has been read or sent yet in either direction, the next successful read
     * is flagged to be delayed. all chooses the global mute over the per-contact one.
     */
    private void muteIncomingCallNotification(String contactId, boolean mute, boolean all) {
        if (!(this.firstOutgoingVoipMsgSent_workaround || this.firstIncomingVoipMsgRead_workaround)) {
            this.readVoipMsgWithDelay_workaround = true;
        }
        if (all) {
            this.voip.MuteAllIncomingSoundNotifications(mute);
        } else {
            this.voip.MuteIncomingSoundNotifications(contactId, mute);
        }
    }

    /**
     * Forwards hangup events to the current call under the instance lock; the event is ignored
     * when there is no call.
     */
    private void onHangup(String profileId, String endpoint, Types.SessionEvent hangupEvent) {
        synchronized (this) {
            if (this.call != null) {
                this.call.hangup(profileId, endpoint, hangupEvent);
            }
        }
    }

    public static void recall(IMContact contact, boolean video) {
        ContactPermissions.startCall(App.getInstance(), contact, video, StatValue.CallSource.EndCallScreen);
    }

    /**
     * Asks the engine for the capture device count. The uid array is rebuilt, and a device chosen,
     * only when the count changed and is positive. Returns false when there are no cameras, and
     * true otherwise, even if nothing was re-selected.
     */
    private boolean selectCamera() {
        int n = this.cameraCount;
        this.cameraCount = this.voip.GetDevicesNumber(Types.DeviceType.VideoCapturing);
        if (this.cameraCount != n && this.cameraCount > 0) {
            int i = this.cameraCount;
            this.cameraUids = new String[this.cameraCount];
            int i2 = i;
            // Walks the indices from count-1 down to 0. For example, a count of 2 fills index 1
            // and then index 0.
            while (true) {
                i = i2 - 1;
                if (i2 <= 0) {
                    break;
                }
                Voip2.DeviceInfo info = this.voip.GetDevice(Types.DeviceType.VideoCapturing, i);
                this.cameraUids[i] = "";
                if (!(info == null || info._devUid == null)) {
                    this.cameraUids[i] = info._devUid;
                }
                i2 = i;
            }
            // the second device is taken when the front camera is wanted and more than one exists
            i = 0;
            // With more than one camera and the front one wanted, index 1 is used; otherwise index
            // 0.
            if (this.cameraCount > 1 && this.useFrontCamera) {
                i = 1;
            }
            // The front flag is recomputed from the chosen uid: true only if it contains "front",
            // case-insensitively. An empty uid therefore gives false. For example, two cameras
            // with index 1 uid "cam_back" flip useFrontCamera to false.
            this.useFrontCamera = this.cameraUids[i].toLowerCase(Util.DEFAULT_LOCALE).contains("front");
            this.voip.SetDevice(Types.DeviceType.VideoCapturing, this.cameraUids[i]);
            return true;
        } else if (this.cameraCount <= 0) {
            return false;
        } else {
            return true;
        }
    }

    private void setSoundByUri(String soundName, Types.SoundEvent event, long[] vibra) {
        this.voip.SetSystemSoundFileUri(event, "android.resource://" + App.getInstance().getPackageName() + "/raw/" + soundName, vibra, vibra != null ? vibra.length : 0);
    }

    /**
     * UI thread only. A second listener with a tag already present is rejected and the existing
     * one is kept. If streams already report connected, the new listener is told at once, since
     * the earlier connection event was sent before it was attached.
     */
    public boolean attachListener(VoipData.CallStateListener listener) {
        TaskExecutor.assertUiThread();
        Logger.debug("Voip.attachStoryListListener(listener: {})", listener);
        if (this.listeners.containsKey(listener.getTag())) {
            return false;
        }
        if (App.getVoip().getStreams().isConnected()) {
            listener.connectionEstablished(true);
        }
        this.listeners.put(listener.getTag(), listener);
        return true;
    }

    /**
     * Acts only when the mask engine left NotInited. Passing null to InitMaskEngine starts
     * teardown, and MaskEngineInitStatus later resolves the Deinitializing state.
     */
    public void deinitMaskEngine() {
        if (this.maskInitState != MaskInitState.NotInited) {
            Logger.debug("Voip.deinitMaskEngine");
            this.maskInitState = MaskInitState.Deinitializing;
            this.voip.InitMaskEngine(null);
        }
    }

    /**
     * Releases the call under the instance lock and nulls it; safe to call repeatedly because a
     * null call is skipped.
     */
    void deleteCall() {
        synchronized (this) {
            Logger.debug("Voip.deleteCall()");
            if (this.call != null) {
                this.call.release();
                this.call = null;
            }
        }
    }

    public void detachListener(VoipData.CallStateListener listener) {
        TaskExecutor.assertUiThread();
        Logger.debug("Voip.detachListener(listener: {})", listener);
        this.listeners.remove(listener.getTag());
    }

    /**
     * Skipped when a finish state already exists or there is no call. Otherwise it declines every
     * peer one by one and then stops the engine's call.
     */
    public void dropAllCalls() {
        if (getFinishState() != null || this.call == null) {
            Logger.debug("Trying drop destroyed call: finishState:{}, call:{}", getFinishState(), this.call);
            return;
        }
        List<IMContact> peers = this.call.getPeers();
        if (peers != null) {
            for (IMContact contact : peers) {
                dropCall(contact);
            }
        }
        this.voip.CallStop();
    }

    public void dropCall(IMContact contact) {
        Logger.debug("Voip.dropCall(contact: {})", contact);
        this.voip.CallDecline(contact.getContactId(), false);
    }

    public void dropCipherState() {
        this.cipherEnabled = false;
        this.emojiString = null;
    }

    public void dropFinishState() {
        this.finishState = null;
    }

    /**
     * When enabling, the camera is re-selected and swapped to the front if it is not already
     * front. The swap only happens with more than one camera.
     */
    public void enableSelfieVideoForIncomingCall(boolean enable) {
        Logger.debug("Voip.enableSelfieVideoForIncomingCall enable:{}", Boolean.valueOf(enable));
        if (enable) {
            selectCamera();
            if (!this.useFrontCamera) {
                swapCamera();
            }
        }
        this.voip.EnableOutgoingVideo(enable);
    }

    /**
     * Enabling needs a camera. If selectCamera finds none, outgoing video is forced off, streams
     * record that there is no video, and false is returned. Disabling skips selection and returns
     * true. For example, enable=true with no cameras makes initCamera false and enable false;
     * setVideoOut is not touched; the result is false.
     */
    public boolean enableVideoOut(boolean enable) {
        boolean initCamera = true;
        if (enable) {
            initCamera = selectCamera();
            this.streams.setVideo(initCamera);
        }
        enable &= initCamera;
        Logger.debug("Voip.enableVideoOut enable: {}, camInit: {}", Boolean.valueOf(enable), Boolean.valueOf(initCamera));
        this.voip.EnableOutgoingVideo(enable);
        if (initCamera) {
            this.streams.setVideoOut(enable);
        }
        return initCamera;
    }

    /**
     * Listeners are told first, while the call still exists. Then the streams are reset and the
     * call is released.
     */
    void endCall() {
        for (VoipData.CallStateListener listener : this.listeners.values()) {
            listener.callEnded();
        }
        this.streams.reset();
        deleteCall();
    }

    /**
     * Returns 0 when the engine is unusable. It returns the camera count when there is no call or
     * the current call is a mask call, and 0 for any other active call.
     */
    public int getAvaialableCameraCount() {
        if (!checkVoip(null, false)) {
            return 0;
        }
        int cameraCount;
        if (this.call == null || this.call.isMaskCall()) {
            cameraCount = getCameraCount();
            Logger.info("Voip.getAvaialableCameraCount: cameraCount = {}", Integer.valueOf(cameraCount));
            return cameraCount;
        }
        Logger.info("Voip.getAvaialableCameraCount: mask call in progress");
        cameraCount = 0;
        return cameraCount;
    }

    public VoipCall getCall() {
        return this.call;
    }

    /**
     * Prefers the finished call's stored duration, then the live call's, and is otherwise 0.
     */
    public long getCallDuration() {
        return this.finishState == null ? this.call == null ? 0 : this.call.getDuration() : this.finishState.getDuration();
    }

    /**
     * Returns 0 unless there is a call and the given contact is one of its peers.
     */
    public long getCallId(IMContact contact) {
        return (this.call == null || contact == null || !this.call.hasPeer(contact)) ? 0 : this.call.getId();
    }

    /**
     * Re-queries cameras whenever the count is not positive (-1 unknown or 0 found). With no
     * camera, each call asks the engine again.
     */
    public int getCameraCount() {
        if (!checkVoip(null, false)) {
            return 0;
        }
        if (this.cameraCount <= 0) {
            selectCamera();
        }
        return this.cameraCount;
    }

    /**
     * Puts selfId first. For example, engine ["a","b"] gives [self,"a","b"] in a new list. When
     * the engine returns an empty list, selfId is added to that same list and it is returned.
     */
    public List<String> getConferenceParticipants(String conferenceId, String selfId) {
        List<String> participants = this.voip.ShowIncomingConferenceParticipants(conferenceId);
        if (participants.isEmpty()) {
            participants.add(selfId);
        } else {
            List<String> res = new ArrayList(participants.size() + 1);
            res.add(selfId);
            res.addAll(participants);
            return res;
        }
        return participants;
    }

    /**
     * Returns null unless profileAimId matches the current profile. Otherwise it finds or creates
     * the contact in that profile.
     */
    IMContact getContact(String profileAimId, String contactAimId) {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        if (profile == null || !profile.getProfileId().equals(profileAimId)) {
            return null;
        }
        return profile.findOrCreateContact(contactAimId, null, true);
    }

    public String getEmojiString() {
        return this.emojiString;
    }

    /**
     * Returns a reason only when the stored finish state belongs to the given call id; otherwise
     * null.
     */
    public VoipData.HangupReason getFinishReason(long callId) {
        return (this.finishState == null || this.finishState.getCallId() != callId) ? null : this.finishState.getHangupReason();
    }

    public FinishState getFinishState() {
        return this.finishState;
    }

    /**
     * -1 signals that the engine is unusable.
     */
    public int getMaskEngineVersion() {
        if (!checkVoip(null, false)) {
            return -1;
        }
        return this.voip.GetMaskEngineVersion();
    }

    public boolean getMinimalBandwidthMode() {
        return this.minimalBandwidthMode;
    }

    public VoipStreams getStreams() {
        return this.streams;
    }

    public Voip2.VideoDeviceCapability getVideoDeviceCapability() {
        return this.videoDeviceCapability;
    }

    public Voip2 getVoipInterface() {
        return this.voip;
    }

    /**
     * True only for a call that exists and is not waiting for an answer; hasWaitingForAnswer
     * covers the other case.
     */
    public boolean hasCall() {
        return (this.call == null || this.call.waitingForAnswer()) ? false : true;
    }

    public boolean hasWaitingForAnswer() {
        return (this.call == null || !this.call.waitingForAnswer()) ? false : true;
    }

    /**
     * Needs device video support, and a contact that supports video and can be video-called.
     */
    public boolean inOutVideoSuppported(IMContact contact) {
        return !isVideoAvailable() ? false : contact.voipGetVideoSupported() && contact.canCallByVideo();
    }

    /**
     * Only starts from NotInited and sets Initializing. The engine's MaskEngineInitStatus callback
     * decides between InitOk and InitError.
     */
    public void initMaskEngine(String maskWithPath) {
        if (!checkVoip(null, false) || this.maskInitState != MaskInitState.NotInited) {
            return;
        }
        Logger.debug("Voip.initMaskEngine: going to init mask engine, maskPath:{}", maskWithPath);
        this.maskInitState = MaskInitState.Initializing;
        this.voip.InitMaskEngine(maskWithPath);
    }

    public boolean isCipherEnabled() {
        return this.cipherEnabled;
    }

    public boolean isFrontCamera() {
        return this.useFrontCamera;
    }

    public boolean isGsmCallActive() {
        return this.gsmCallActive;
    }

    /**
     * Returns false when the engine is unusable, even if the speakerphone is on in AudioManager.
     */
    public boolean isLoudspeakerOn() {
        boolean on = false;
        if (checkVoip(null, false) && getLoudspeakerMode()) {
            on = true;
        }
        return on;
    }

    public boolean isMicrophoneMuted() {
        boolean muted = false;
        if (checkVoip(null, false) && this.voip.GetDeviceMute(Types.DeviceType.AudioRecording)) {
            muted = true;
        }
        return muted;
    }

    /**
     * Asks VoipBuilder2 once and caches the answer. The value is written before the checked flag,
     * so the volatile flag publishes it to other threads.
     */
    public boolean isVideoAvailable() {
        if (this.videoSupportChecked) {
            return this.videoSupported;
        }
        this.videoSupported = VoipBuilder2.VideoSupported();
        this.videoSupportChecked = true;
        return this.videoSupported;
    }

    /**
     * Masks are loaded only after the mask engine reported InitOk. In any other state the request
     * is logged and dropped.
     */
    public void loadMask(String maskWithPath) {
        if (checkVoip(null, false)) {
            Logger.debug("Voip.loadMask: maskWithPath:{}", maskWithPath);
            if (this.maskInitState != MaskInitState.InitOk) {
                Logger.debug("Voip.loadMask: maskWithPath:{} --- SKIP, not ready!", maskWithPath);
            } else {
                this.voip.LoadMask(maskWithPath);
            }
        }
    }

    /**
     * Blocks until engine creation ends and returns readiness without showing a toast.
     */
    public boolean manualInit(Context context) {
        boolean ready;
        synchronized (this) {
            ready = checkVoip(context, false);
        }
        return ready;
    }

    /**
     * Runs on a background thread when forced or when the engine is not ready yet. That thread's
     * checkVoip waits for creation, and the request is dropped if the engine still fails.
     */
    public void muteIncomingCallNotification(final String contactId, final boolean mute, final boolean muteAll, boolean forceAsync) {
        if (forceAsync || !checkVoip(null, false)) {
            ThreadPool.getInstance().getNoncriticalThread().execute(new Runnable() {
                public void run() {
                    if (Voip.this.checkVoip(null, false)) {
                        Voip.this.muteIncomingCallNotification(contactId, mute, muteAll);
                    }
                }
            });
        } else {
            muteIncomingCallNotification(contactId, mute, muteAll);
        }
    }

    /**
     * While the engine is being built, the read is wrapped into queuedTask, overwriting any
     * earlier queued task, and runs on the UI thread after creation. Otherwise it runs now if the
     * engine is usable, or is only logged.
     */
    public void readVoipMsg(final String profileId, final Types.VoipIncomingMsg msg, final byte[] responseData, final int msgId, final boolean success) {
        synchronized (this) {
            Logger.debug("Voip.readVoipMsg: profile={}, msg={}, msgId={}, success={}, readVoipMsgWithDelay_workaround={}", profileId, msg, Integer.valueOf(msgId), Boolean.valueOf(success), Boolean.valueOf(this.readVoipMsgWithDelay_workaround));
            if (this.libraryCreating) {
                this.queuedTask = new Runnable() {
                    public void run() {
                        Voip.this.doReadVoipMsg(profileId, msg, responseData, msgId, success);
                        Voip.this.queuedTask = null;
                    }
                };
            } else if (checkVoip(null, false)) {
                doReadVoipMsg(profileId, msg, responseData, msgId, success);
            } else {
                Logger.debug("Error reading msg: mVoip is null");
            }
        }
    }

    /**
     * Each null mode leaves its flag at Off. Off and any other value also map to Off, while On and
     * Auto map to their engine flags.
     */
    public void setCameraSettings(CameraFlashMode cameraFlash, CameraTorchMode cameraTorch, boolean manualFocus) {
        if (checkVoip(null, false)) {
            Logger.info("Voip.setCameraSettings flashMode:{}, torchMode:{}, enableManualFocus:{}", cameraFlash, cameraTorch, Boolean.valueOf(manualFocus));
            Types.VideoDeviceFlashFlags flashFlag = Types.VideoDeviceFlashFlags.VideoDevice_FlashOff;
            Types.VideoDeviceTorchFlags torchFlag = Types.VideoDeviceTorchFlags.VideoDevice_TorchOff;
            if (cameraFlash != null) {
                switch (cameraFlash) {
                    case On:
                        flashFlag = Types.VideoDeviceFlashFlags.VideoDevice_FlashOn;
                        break;
                    case Auto:
                        flashFlag = Types.VideoDeviceFlashFlags.VideoDevice_FlashAuto;
                        break;
                    default:
                        flashFlag = Types.VideoDeviceFlashFlags.VideoDevice_FlashOff;
                        break;
                }
            }
            if (cameraTorch != null) {
                switch (cameraTorch) {
                    case On:
                        torchFlag = Types.VideoDeviceTorchFlags.VideoDevice_TorchOn;
                        break;
                    case Auto:
                        torchFlag = Types.VideoDeviceTorchFlags.VideoDevice_TorchAuto;
                        break;
                    default:
                        torchFlag = Types.VideoDeviceTorchFlags.VideoDevice_TorchOff;
                        break;
                }
            }
            this.voip.SetVideoDeviceParams(flashFlag, torchFlag, manualFocus);
        }
    }

    /**
     * Takes the finish snapshot from whatever call is current at this moment.
     */
    void setFinishState(VoipData.HangupReason reason) {
        this.finishState = new FinishState(this.call, reason);
    }

    /**
     * Goes straight to AudioManager without checking the engine.
     */
    public void setLoudspeakerOn(boolean on) {
        App.getAudioHelper().audioManager.setSpeakerphoneOn(on);
    }

    public void setMicrophoneMuted(boolean mute) {
        if (checkVoip(null, false)) {
            this.voip.SetDeviceMute(Types.DeviceType.AudioRecording, mute);
        }
    }

    /**
     * Sets the engine first, then the cached flag. MinimalBandwidthModeStateChanged also updates
     * the flag from the engine side.
     */
    public void setMinimalBandWidthModeEnabled(boolean minimalMode) {
        this.voip.EnableMinimalBandwithMode(minimalMode);
        this.minimalBandwidthMode = minimalMode;
    }

    public void setSpeakerMuted(boolean mute) {
        if (checkVoip(null, false)) {
            this.voip.SetDeviceMute(Types.DeviceType.AudioPlayback, mute);
        }
    }

    /**
     * While the engine is being built, the start is queued and true is returned without knowing
     * the outcome. Otherwise an existing call blocks the start unless its first peer has the same
     * contact id (case-insensitive). A failed checkVoip shows a toast and returns false. On
     * success the finish state is cleared and the runnable runs on the UI thread. The runnable
     * checks readiness again and always clears queuedTask.
     */
    public boolean startCall(Context context, IMContact contact, boolean video, StatValue.CallSource initSource) {
        synchronized (this) {
            Runnable startCallRunnable = new Runnable() {
                public void run() {
                    if (Voip.this.checkVoip(context, true)) {
                        Voip.this.start(contact, video, initSource);
                    }
                    Voip.this.queuedTask = null;
                }
            };
            if (this.libraryCreating) {
                this.queuedTask = startCallRunnable;
            } else {
                if (this.call != null) {
                    IMContact mainContact = this.call.getPeers().get(0);
                    if (!contact.getContactId().equalsIgnoreCase(mainContact.getContactId())) {
                        Logger.debug("Voip.startCall: skip start call: (call != null)");
                        return false;
                    }
                }
                if (checkVoip(context, true)) {
                    dropFinishState();
                    TaskExecutor.runOnUi(startCallRunnable);
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    public void startVideoRecording(int videoCodecId, float maxRecordingDuration) {
        if (checkVoip(null, false)) {
            this.voip.StartCallRecording(videoCodecId, maxRecordingDuration);
        }
    }

    public void stopVideoRecording(boolean cancelRecording) {
        if (checkVoip(null, false)) {
            this.voip.StopCallRecording(cancelRecording);
        }
    }

    /**
     * Acts only with more than one camera. The flag flips immediately and the device switch is
     * posted to the UI thread, using index 1 for front and 0 otherwise.
     */
    public void swapCamera() {
        if (this.cameraCount > 1) {
            this.useFrontCamera = !this.useFrontCamera;
            TaskExecutor.postToUi(new Runnable() {
                public void run() {
                    Voip.this.voip.SetDevice(Types.DeviceType.VideoCapturing, Voip.this.cameraUids[Voip.this.useFrontCamera ? 1 : 0]);
                }
            });
        }
    }

    public void takePhoto(int imageFormat, boolean useJpeg, float jpeqQuality) {
        if (checkVoip(null, false)) {
            this.voip.CaptureStillImage(imageFormat, useJpeg, jpeqQuality);
        }
    }

    public boolean toggleMicrophone() {
        return (this.call == null || !this.call.toggleMicrophone()) ? false : true;
    }

    public boolean toggleSpeaker() {
        return (this.call == null || !this.call.toggleSpeaker()) ? false : true;
    }

    /**
     * Uses the same index convention as swapCamera; with one camera or fewer the request is
     * ignored.
     */
    public void useFrontCamera(boolean frontCamera) {
        Logger.debug("Voip.useFrontCamera useFrontCamera:{}, cameraCount:{}", Boolean.valueOf(frontCamera), Integer.valueOf(this.cameraCount));
        if (this.cameraCount > 1) {
            this.useFrontCamera = frontCamera;
            this.voip.SetDevice(Types.DeviceType.VideoCapturing, this.cameraUids[frontCamera ? 1 : 0]);
        }
    }

    /**
     * Vibration is off when disabled in settings or when the ringer mode is 0 or below, which
     * includes AudioManager's silent mode.
     */
    public boolean vibraEnabled() {
        return (AppComponents.settingsController.isVibraDisabled() || App.getAudioHelper().audioManager.getRingerMode() <= 0) ? false : true;
    }

    private void start(IMContact contact, boolean video, StatValue.CallSource initSource) {
        this.call = VoipCall.startOutgoing(contact, video, initSource);
        if (!contact.getContactId().equalsIgnoreCase("@maskarad")) {
            VoipService.start();
        }
    }

    public void acceptCall(boolean video) {
        synchronized (this) {
            if (this.call != null) {
                this.call.accept(video);
            }
        }
    }

    /**
     * Serves as both observer and connection for the engine. Several handlers change Voip fields
     * on the thread that calls them and post listener notifications to the UI thread through
     * TaskExecutor.
     */
    private class Callbacks implements Voip2.Observer, Voip2.VoipConnection {

        private Callbacks() {
        }

        /**
         * A null emoji means encryption is off. The flag and string are set right away, and
         * listeners get the same value later on the UI thread.
         */
        private void onCipherEnabled(final String emoji) {
            Voip.this.cipherEnabled = emoji != null;
            Voip.this.emojiString = emoji;
            TaskExecutor.postToUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.onCipherEnabled(emoji);
                    }
                }
            });
        }

        /**
         * Runs on the caller's thread; the calls shown come from onSessionEvent, which already
         * runs on the UI thread.
         */
        private void onConnectionEstablished(boolean connected) {
            for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                listener.connectionEstablished(connected);
            }
        }

        /**
         * An incoming invite during a mask call is declined. Otherwise VoipCall.onInvite gets the
         * current call and returns the one to keep. The finish state is cleared in both cases.
         */
        private void onInvite(String profile, String userId, boolean video) {
            if (Voip.this.call == null || !Voip.this.call.isMaskCall()) {
                Voip.this.call = VoipCall.onInvite(profile, userId, Voip.this.call, video);
                Logger.debug("Voip.onInvite userId:{}", userId);
            } else {
                Logger.debug("Drop incoming call with userId:{} due to mask call", userId);
                Voip.this.dropCall(App.getVoip().getContact(profile, userId));
            }
            Voip.this.dropFinishState();
        }

        private void onMediaChanged(boolean audio, boolean enabled) {
            for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                listener.mediaStreamChanged(true, audio, enabled);
            }
        }

        private void onMinimalBandwidthModeStateChanged(boolean minimalModeEnabled) {
            for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                listener.onMinimalBandwidthModeStateChanged(minimalModeEnabled);
            }
        }

        private void onOutgoingVideoDisabledDueToBandwidth() {
            Voip.this.streams.setVideoOut(false);
            for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                listener.outVideoDisabledDueToBandwidth();
            }
        }

        /**
         * Runs on the UI thread. Each case handles its own event; afterwards, any event whose code
         * is at or above SE_CLOSED_BY_REMOTE_DECLINE is also passed to onHangup. This relies on
         * the numeric order of the engine's event codes.
         */
        private void onSessionEvent(String profile, String userId, Types.SessionEvent sessionEvent) {
            switch (sessionEvent) {
                case SE_OUTGOING_ACCEPTED_AUDIO:
                case SE_OUTGOING_ACCEPTED_VIDEO:
                case SE_INCOMING_ACCEPTED_AUDIO:
                case SE_INCOMING_ACCEPTED_VIDEO:
                    Statistics.Calls.report(StatEvent.Calls_Accepted, StatParams.CallStatus.Accepted);
                    break;
                case SE_CONNECTED:
                    // SE_CONNECTED with no call returns here, before the hangup check at the end.
                    if (Voip.this.call != null) {
                        // Only the first connection of a call marks it answered, starts the timer,
                        // reports stats and starts the service. Both audio devices are then muted
                        // if a GSM call is active or the user disabled the mic. Later connections
                        // only notify listeners again.
                        if (!Voip.this.call.wasConnected()) {
                            Voip.this.call.setAnswered();
                            Voip.this.call.startDurationTimer();
                            Statistics.Calls.report(StatEvent.Calls_Connected, StatParams.CallStatus.Connected);
                            Voip.this.call.setWasConnected();
                            VoipService.start();
                            boolean muted = App.getVoip().isGsmCallActive() || Voip.this.streams.hasUserDisabledMic();
                            Voip.this.voip.SetDeviceMute(Types.DeviceType.AudioPlayback, muted);
                            Voip.this.voip.SetDeviceMute(Types.DeviceType.AudioRecording, muted);
                        }
                        onConnectionEstablished(true);
                        break;
                    }
                    return;
                case SE_JOINED_AUDIO:
                case SE_JOINED_VIDEO:
                    if (Voip.this.call != null) {
                        Voip.this.call.onConferenceJoin(profile, userId);
                        for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                            listener.onPeerJoined();
                        }
                    }
                    break;
                case SE_DISCONNECTED:
                    onConnectionEstablished(false);
                    break;
                case SE_REMOTE_MIC_ON:
                    onMediaChanged(true, true);
                    break;
                case SE_REMOTE_MIC_OFF:
                    onMediaChanged(true, false);
                    break;
                case SE_REMOTE_CAM_ON:
                    onMediaChanged(false, true);
                    break;
                case SE_REMOTE_CAM_OFF:
                    onMediaChanged(false, false);
                    break;
                case SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH:
                    onOutgoingVideoDisabledDueToBandwidth();
                    break;
                case SE_CIPHER_ENABLED:
                    onCipherEnabled(Voip.this.voip.GetCipherSAS(profile, userId));
                    break;
                case SE_CIPHER_NOT_SUPPORTED_BY_PEER:
                case SE_CIPHER_FAILED:
                    onCipherEnabled(null);
                    break;
                case SE_INCOMING_INVITE_AUDIO:
                    onInvite(profile, userId, false);
                    break;
                case SE_INCOMING_INVITE_VIDEO:
                    onInvite(profile, userId, true);
                    break;
            }
            if (sessionEvent.get() >= Types.SessionEvent.SE_CLOSED_BY_REMOTE_DECLINE.get()) {
                Voip.this.onHangup(profile, userId, sessionEvent);
            }
        }

        @Override
        public void AudioDeviceMuteChange(Types.DeviceType deviceType, boolean mute) {
            Logger.debug("Voip.AudioDeviceMuteChange: deviceType: {}, mute: {}", deviceType, Boolean.valueOf(mute));
        }

        @Override
        public void AudioDeviceSpeakerphoneChanged(final boolean enabled) {
            Logger.debug("Voip.AudioDeviceSpeakerphoneChanged: speakerOn: {}", Boolean.valueOf(enabled));
            TaskExecutor.postToUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.onLoudspeakerEnabled(enabled);
                    }
                }
            });
        }

        @Override
        public void AudioDeviceVolumeChange(Types.DeviceType deviceType, float volume) {
            Logger.debug("Voip.AudioDeviceVolumeChange, device: {}, volume: {}", deviceType, Float.valueOf(volume));
        }

        @Override
        public void DeviceListChange(Types.DeviceType deviceType) {
            Logger.debug("Voip.DeviceListChange: deviceType: {}", deviceType);
        }

        /**
         * A successful start tells listeners which kind of device started. A failed camera start
         * raises cameraError. Other statuses, such as a failed audio start or a normal stop,
         * produce no notification.
         */
        @Override
        public void DeviceStatusChanged(Types.DeviceType type, Types.DeviceStatus deviceStatus) {
            boolean started = deviceStatus == Types.DeviceStatus.DeviceStatus_Started;
            boolean success = deviceStatus != Types.DeviceStatus.DeviceStatus_Stopped_StartFail;
            Logger.debug("Voip.DeviceStarted: deviceType: {}, success: {}", type, Boolean.valueOf(success));
            final boolean cam = type == Types.DeviceType.VideoCapturing;
            if (success && started) {
                TaskExecutor.postToUi(new Runnable() {
                    public void run() {
                        for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                            listener.deviceStarted(cam);
                        }
                    }
                });
            } else if (!success && cam) {
                TaskExecutor.postToUi(new Runnable() {
                    public void run() {
                        for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                            listener.cameraError();
                        }
                    }
                });
            }
        }

        @Override
        public void FrameSizeChanged(float frameSize) {
            Logger.debug("Voip.FrameSizeChanged value: {}", Float.valueOf(frameSize));
        }

        /**
         * Releases the current call when the engine reports an internal crash, and returns true to
         * the engine.
         */
        @Override
        public boolean InternalCrashOccurred(String reason) {
            Logger.debug("Voip.InternalCrashOccurred reason: {}", reason);
            Voip.this.deleteCall();
            return true;
        }

        /**
         * The stored flag is read by SE_CONNECTED handling to keep audio muted while a GSM call is
         * active.
         */
        @Override
        public void InterruptByGsmCall(final boolean enable) {
            Logger.debug("Voip.InterruptByGsmCall gsmCallStarted: {}", Boolean.valueOf(enable));
            Voip.this.gsmCallActive = enable;
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.onGsmCallStarted(enable);
                    }
                }
            });
        }

        @Override
        public void LayoutTypeChanged(Types.LayoutType layoutType) {
        }

        /**
         * success gives InitOk. A failure while Deinitializing gives NotInited, so initMaskEngine
         * can run again. Any other failure gives InitError.
         */
        @Override
        public void MaskEngineInitStatus(boolean success) {
            Logger.debug("Voip.MaskEngineInitStatus success: {}", Boolean.valueOf(success));
            if (success || Voip.this.maskInitState != MaskInitState.Deinitializing) {
                Voip.this.maskInitState = success ? MaskInitState.InitOk : MaskInitState.InitError;
            } else {
                Voip.this.maskInitState = MaskInitState.NotInited;
            }
        }

        @Override
        public void MaskLoadStatus(String maskPath, boolean success) {
            Logger.debug("Voip.MaskEngineInitStatus maskPath:{} success: {}", maskPath, Boolean.valueOf(success));
        }

        @Override
        public void MinimalBandwidthModeStateChanged(final boolean enable) {
            Logger.debug("Voip.MinimalBandwidthModeStateChanged minimalModeEnabled: {}", Boolean.valueOf(enable));
            Voip.this.minimalBandwidthMode = enable;
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    onMinimalBandwidthModeStateChanged(enable);
                }
            });
        }

        /**
         * Adds the missed call to history only when the profile matches the current one and a
         * contact was resolved.
         */
        @Override
        public void MissedCall(String profile, String userId, long timestamp) {
            Logger.debug("Voip.MissedCall: profileId: {}, userId: {}, timestamp: {}", profile, userId, Long.valueOf(timestamp));
            IMContact contact = Voip.this.getContact(profile, userId);
            if (contact != null) {
                VoipCall.putMissedToHistory(contact);
            }
        }

        @Override
        public void RecordFileReady(final String fileUri, final int width, final int height) {
            Logger.debug("Voip.VideoDeviceCapabilityChanged RecordFileReady: {}, w:{}, h:{}", fileUri, Integer.valueOf(width), Integer.valueOf(height));
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.CameraRecordComplete(fileUri, width, height);
                    }
                }
            });
        }

        @Override
        public void RenderMouseTap(String accountUid, final String remoteUid, final Types.MouseTap mouseTap, Types.ViewArea viewArea) {
            Logger.debug("Voip.RenderMouseTap: accountId: {}, peerId: {}, tap: {}, area: {}", accountUid, remoteUid, mouseTap, viewArea);
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    boolean preview = remoteUid.contains("@preview");
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.renderClicked(remoteUid, preview, mouseTap);
                    }
                }
            });
        }

        /**
         * Sends only through the current profile, and only when it matches accountUid. The payload
         * is sent from offset 0 for length bytes.
         */
        @Override
        public void SendVoipMsg(String accountUid, Types.VoipOutgoingMsg msg, byte[] payload, int length, int pushAlert) {
            Logger.debug("Voip.SendVoipMsg msg: {}", msg);
            ICQProfile profile = AppComponents.profileController.getCurrentProfile();
            if (profile == null || !profile.getProfileId().equals(accountUid)) {
                Logger.debug("Voip.SendVoipMsg: skip send, invalid profile");
                return;
            }
            profile.getVoipProtocol().sendVoipMsg(accountUid, msg, payload, 0, length);
            if (!Voip.this.firstOutgoingVoipMsgSent_workaround) {
                Voip.this.firstOutgoingVoipMsgSent_workaround = true;
            }
        }

        /**
         * Streams are updated on the calling thread before the UI runnable, so state reads made in
         * onSessionEvent already reflect this event.
         */
        @Override
        public void SessionEvent(final String profile, final String userId, final Types.SessionEvent sessionEvent) {
            Logger.debug("Voip.SessionEvent: profileId: {}, userId: {}, sessionEvent: {}", profile, userId, sessionEvent);
            Voip.this.streams.update(sessionEvent);
            TaskExecutor.postToUi(new Runnable() {
                public void run() {
                    onSessionEvent(profile, userId, sessionEvent);
                }
            });
        }

        @Override
        public void StillImageReady(final byte[] imageData, final int width, final int height) {
            Logger.debug("Voip.StillImageReady data.len: {}, w:{}, h:{}", Integer.valueOf(imageData != null ? imageData.length : 0), Integer.valueOf(width), Integer.valueOf(height));
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.PhotoReady(imageData, width, height);
                    }
                }
            });
        }

        /**
         * The capability is cached for getVideoDeviceCapability before listeners are told,
         * together with the current front flag.
         */
        @Override
        public void VideoDeviceCapabilityChanged(String cameraUid, final Voip2.VideoDeviceCapability capability) {
            Logger.debug("Voip.VideoDeviceCapabilityChanged cameraUid:{}, canFlash:{}, canTorch:{}, flashOn:{}, flashAuto:{}, torchOn:{}", cameraUid, Boolean.valueOf(capability.canFlash), Boolean.valueOf(capability.canTorch), Boolean.valueOf(capability.flashOn), Boolean.valueOf(capability.flashAuto), Boolean.valueOf(capability.torchOn));
            Logger.info("Voip.VideoDeviceCapabilityChanged cameraUid:{}, canFlash:{}, canTorch:{}, flashOn:{}, flashAuto:{}, torchOn:{}", cameraUid, Boolean.valueOf(capability.canFlash), Boolean.valueOf(capability.canTorch), Boolean.valueOf(capability.flashOn), Boolean.valueOf(capability.flashAuto), Boolean.valueOf(capability.torchOn));
            Voip.this.videoDeviceCapability = capability;
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.CameraPropertiesChanged(capability, Voip.this.useFrontCamera);
                    }
                }
            });
        }

        @Override
        public void VideoStreamChanged(String accountUid, final String otherUid, final boolean active) {
            Logger.debug("Voip.VideoStreamChanged accountUid: {}, userId: {}, havePicture: {}", accountUid, otherUid, Boolean.valueOf(active));
            TaskExecutor.runOnUi(new Runnable() {
                public void run() {
                    for (VoipData.CallStateListener listener : Voip.this.listeners.values()) {
                        listener.onVideoStreamChanged(otherUid, active);
                    }
                }
            });
        }
    }

    /**
     * setCameraSettings maps these modes to engine flash flags.
     */
    public enum CameraFlashMode {
        On,
        Off,
        Auto
    }

    /**
     * setCameraSettings maps these modes to engine torch flags.
     */
    public enum CameraTorchMode {
        On,
        Off,
        Auto
    }

    /**
     * initMaskEngine moves NotInited to Initializing, and deinitMaskEngine moves any other state
     * to Deinitializing. MaskEngineInitStatus settles the result as InitOk, InitError or
     * NotInited.
     */
    private enum MaskInitState {
        NotInited,
        Initializing,
        InitOk,
        InitError,
        Deinitializing
    }
}
