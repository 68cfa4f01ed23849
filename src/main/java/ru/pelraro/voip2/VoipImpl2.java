/*
 * Wraps a native VoIP engine behind the Voip2 interface as one process-wide instance. Create,
 * under a class lock, loads one of two native libraries chosen by whether /proc/cpuinfo mentions
 * NEON. It then gives the engine a crash dump folder and calls the native create with this
 * instance, and Destroy tears the engine down and clears the instance. Public methods turn enum
 * arguments into integer codes with get() and forward them to static native methods. The event
 * methods turn integer codes back into enums and pass them to the registered observer or
 * connection, dropping the event when none is registered; static helpers collect .dmp crash files
 * and decide whether video is supported.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class VoipImpl2 implements Voip2 {

    /**
     * The path always ends in a slash; Create hands it to the engine and GetCrashDumpFiles scans
     * it.
     */
    private static String getCrashFolder(Context context) {
        return context.getApplicationInfo().dataDir + "/vpcrash/";
    }

    /**
     * Loads the native library at most once per process, because a successful load sets
     * _nativeLibsLoaded and later calls return early. A LibLoader2 failure or an
     * UnsatisfiedLinkError returns false and leaves the flag unset, so a later Create tries again.
     */
    private static boolean loadLibraries(Context context) {
        if (_nativeLibsLoaded)
            return true;

        try {
            // A device whose cpuinfo lacks "neon" gets the armv5te build.
            String libName = HasNeon()? "voip_armv7-a-neon" : "voip_armv5te";
            if (!LibLoader2.LoadLibrary(libName, context)) {
                return false;
            }
            _nativeLibsLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }

        return true;
    }

    /**
     * Never returns null: a null folder, a folder that can be neither created nor found, or a
     * failed listing all give an empty array. As a side effect the folder is created when it is
     * missing.
     */
    private static String[] processDumpFolder(String folder) {
        if (folder != null) {
            File file = new File(folder + '/');
            // mkdir returns false when the folder already exists, so exists() tells that case
            // apart from a real failure.
            if (!file.mkdir() && !file.exists())
                return new String[0];

            String[] names = file.list(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".dmp");
                    }
                }
            );

            if (names != null) {
                for (int i = 0; i < names.length; ++i) {
                    // The canonical form collapses the double slash left by a folder string that
                    // already ends in '/', which lets GetCrashDumpFiles match the same file
                    // reached through two folder strings. If canonicalization throws, the entry
                    // stays as the bare file name.
                    try { names[i] = (new File(folder + '/' + names[i])).getCanonicalPath(); }
                    catch (Exception e) {}
                }
                return names;
            } else {
                return new String[0];
            }
        } else {
            return new String[0];
        }
    }
    
    // -----------------------------------------------------------------------
    // Static methods

    protected static Voip2 Create(Context context, String dataDir, String config) throws Voip2.VoipException {
        // The class lock makes Create and Destroy mutually exclusive. A second Create returns the
        // existing instance and ignores its own dataDir and config.
        synchronized (VoipImpl2.class) {
            if (null != _self)
                return _self;

            // The exception type follows the CPU check: with NEON present the load itself failed,
            // otherwise the device is reported as lacking the NEON instruction set.
            if (!loadLibraries(context))
                throw HasNeon() ? new VoipException2.LoadLibrary() : new VoipException2.NoNeonInstructionSet();

            // _self is set before the engine is created and the dump folder is handed over before
            // NativeCreate runs. If create fails, _self is reset below so the next Create starts
            // again from scratch.
            _self = new VoipImpl2(context);
            NativeSetCrashDumpFolder(getCrashFolder(context));

            // appName stays empty when the package lookup fails. For example, package
            // com.example.app with version name 2.1 and version code 42 gives "com.example.app
            // 2.1.42".
            String appName = "";
            // A null or empty dataDir falls back to the application's own data directory.
            if ((dataDir == null || dataDir.isEmpty()))
                dataDir = context.getApplicationInfo().dataDir;

            try {
                PackageInfo packageInfo =
                    context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                appName =
                    context.getPackageName()
                        + " "
                        + packageInfo.versionName
                        + "."
                        + packageInfo.versionCode;
            } catch (NameNotFoundException e) {}

            // The fifth argument to create is always passed as an empty string here.
            if (!_self.create(context, appName, dataDir, "", config)) {
                _self = null;
                throw new VoipException2.CreateError();
            }
            return _self;
        }
    }

    /**
     * Does nothing when no instance exists. _nativeLibsLoaded stays true, so the next Create skips
     * loading the library and builds a new instance.
     */
    protected static void Destroy() {
        synchronized (VoipImpl2.class) {
            if (null != _self) {
                _self.destroy();
                _self = null;
            }
        }
    }

    /**
     * Merges dumps from the crash folder and from the /data/data/<package>/vpcrash path, keeping
     * first-seen order. Because the paths are canonical, a file reached through both folders
     * appears only once. Both folders are created if they are missing.
     */
    public static String [] GetCrashDumpFiles(Context context) {
        String [] crashFolderFiles = processDumpFolder(getCrashFolder(context));
        String [] packageFolderFiles = processDumpFolder("/data/data/" + context.getPackageName() + "/vpcrash/");
        List<String> list = new ArrayList<String>();
        for (String item : crashFolderFiles)
            if (!list.contains(item))
                list.add(item);
        for (String item : packageFolderFiles)
            if (!list.contains(item))
                list.add(item);
        return list.toArray(new String[list.size()]);
    }

    /**
     * The result is cached in _hasNeon, including false. A missing /proc/cpuinfo or a read error
     * gives an empty text and so caches false. Lines are joined with spaces and lowercased, and
     * "neon" anywhere in the text counts.
     */
    protected static boolean HasNeon() {
        if (_hasNeon != null)
            return _hasNeon;
        StringBuilder builder = new StringBuilder();
        File file = new File("/proc/cpuinfo");
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null)
                    builder.append(line + " ");
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (_hasNeon = builder.toString().toLowerCase().contains("neon"));
    }

    /**
     * NEON always allows video. Otherwise the maximum clock of cpu0 decides: scaling_max_freq is
     * used unless it is missing or unreadable, in which case cpuinfo_max_freq is used.
     */
    protected static boolean VideoSupported() {
        if (HasNeon())
            return true;
        BufferedReader reader = null;

        File cpuinfo_max_freq = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
        if (!cpuinfo_max_freq.exists() || !cpuinfo_max_freq.canRead()) {
            cpuinfo_max_freq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            // The fallback file is only checked for existence; if it cannot be read, the
            // IOException below returns false.
            if (!cpuinfo_max_freq.exists()) return false;
        }

        // If the highest frequency of computing power in Mgz less than 600, video will be disabled
        int MINIMAL_FREQ = 600;
        // The finally block closes the reader on every path, including the early return when the
        // clock is too low.
        try {
            reader = new BufferedReader(new FileReader(cpuinfo_max_freq));
            String firstLine = reader.readLine();
            int freq = 0;
            // The file holds kHz, and integer division turns it into MHz. 598000 gives 598, which
            // is below 600, so the method returns false; 1200000 gives 1200, which passes. An
            // empty file leaves freq at 0, which also returns false.
            if (firstLine != null) freq = Integer.parseInt(firstLine) / 1000;

            if (freq < MINIMAL_FREQ)
                return false;

        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null)
                try { reader.close(); } catch (IOException e) {}
        }

        return true;
    }

    // -----------------------------------------------------------------------
    // Private/protected Methods

    private VoipImpl2(Context context) {
        // Private, so Create is the only way to get an instance.
        _context = context;
    }

    private final Context _context;

    /**
     * Passes this instance to the engine along with the settings. The returned flag tells Create
     * whether to keep the instance.
     */
    protected boolean create(Context context, String appName, String dataDir, String mailru_voip_ca, String config) {
        return NativeCreate(this, context, appName, dataDir, mailru_voip_ca, config);
    }

    /**
     * Only the observer is cleared here; the connection reference is kept.
     */
    protected void destroy() {
        NativeDestroy();
        _voipObserver = null;
    }

    /**
     * Outgoing messages go to the connection, not the observer. msgType is mapped to
     * VoipOutgoingMsg through EnumUtil, and the message is dropped when no connection is
     * registered.
     */
    protected void SendVoipMsg(String contactId, int msgType, byte [] msg, int size, int cps_ack) {
        if (_voipConnection != null)
            _voipConnection.SendVoipMsg(contactId, Types.EnumUtil.<Types.VoipOutgoingMsg>getEnumByValue(Types.VoipOutgoingMsg.class, msgType), msg, size, cps_ack);
    }

    /**
     * The event methods from here down share one pattern: they map integer codes to enums where
     * needed and forward to the observer, doing nothing while none is registered.
     */
    protected void SessionEvent(String callId, String contactId, int eventId) {
        if (null != _voipObserver)
            _voipObserver.SessionEvent(callId, contactId, Types.EnumUtil.<Types.SessionEvent>getEnumByValue(Types.SessionEvent.class, eventId));
    }

    protected void RenderMouseTap(String callId, String contactId, int type, int viewArea) {
        if (null != _voipObserver)
            _voipObserver.RenderMouseTap(callId, contactId, Types.EnumUtil.<Types.MouseTap>getEnumByValue(Types.MouseTap.class, type), Types.EnumUtil.<Types.ViewArea>getEnumByValue(Types.ViewArea.class, viewArea));
    }

    protected void LayoutTypeChanged(int layoutTypeId) {
        if (null != _voipObserver)
            _voipObserver.LayoutTypeChanged(Types.EnumUtil.<Types.LayoutType>getEnumByValue(Types.LayoutType.class, layoutTypeId));
    }

    final void MaskEngineInitStatus(boolean success) {
        if (null != _voipObserver)
            _voipObserver.MaskEngineInitStatus(success);
    }

    final void MaskLoadStatus(String maskName, boolean success) {
        if (null != _voipObserver)
            _voipObserver.MaskLoadStatus(maskName, success);
    }

    protected void VideoStreamChanged(String callId, String contactId, boolean suspended) {
        if (null != _voipObserver)
            _voipObserver.VideoStreamChanged(callId, contactId, suspended);
    }

    protected void VideoDeviceCapabilityChanged(String deviceUID, Voip2.VideoDeviceCapability capability) {
        if (null != _voipObserver)
            _voipObserver.VideoDeviceCapabilityChanged(deviceUID, capability);
    }

    /**
     * The device type uses DeviceType's own getByValue lookup, while the status goes through
     * EnumUtil.
     */
    protected void DeviceStatusChanged(int type, int status) {
        if (null != _voipObserver)
            _voipObserver.DeviceStatusChanged(Types.DeviceType.getByValue(type), Types.EnumUtil.<Types.DeviceStatus>getEnumByValue(Types.DeviceStatus.class, status));
    }

    protected void MissedCall(String callId, String contactId, long duration) {
        if (null != _voipObserver)
            _voipObserver.MissedCall(callId, contactId, duration);
    }

    protected void AudioDeviceVolumeChange(int type, float value) {
        if (null != _voipObserver)
            _voipObserver.AudioDeviceVolumeChange(Types.DeviceType.getByValue(type), value);
    }

    protected void DeviceListChange(int type) {
        if (null != _voipObserver)
            _voipObserver.DeviceListChange(Types.DeviceType.getByValue(type));
    }

    protected void FrameSizeChanged(float number) {
        if (null != _voipObserver)
            _voipObserver.FrameSizeChanged(number);
    }

    /**
     * The only event method with a result. It returns the observer's answer, or false when no
     * observer is registered.
     */
    protected boolean InternalCrashOccurred(String crashDirectoryPath) {
        if (null != _voipObserver)
            return _voipObserver.InternalCrashOccurred(crashDirectoryPath);
        return false;
    }

    protected void AudioDeviceSpeakerphoneChanged(boolean activate) {
        if (null != _voipObserver)
            _voipObserver.AudioDeviceSpeakerphoneChanged(activate);
    }

    protected void AudioDeviceMuteChange(int type, boolean enabled) {
        if (null != _voipObserver)
            _voipObserver.AudioDeviceMuteChange(Types.DeviceType.getByValue(type), enabled);
    }

    protected void InterruptByGsmCall(boolean inGsmCall) {
        if (null != _voipObserver)
            _voipObserver.InterruptByGsmCall(inGsmCall);
    }

    protected void MinimalBandwidthModeStateChanged(boolean enabled) {
        if (null != _voipObserver)
            _voipObserver.MinimalBandwidthModeStateChanged(enabled);
    }

    protected void RecordFileReady(String filePath, int recordParts, int recordType) {
        if (null != _voipObserver)
            _voipObserver.RecordFileReady(filePath, recordParts, recordType);
    }

    /**
     * The image array is passed on as the same reference together with its size and rotation.
     */
    final void StillImageReady(byte [] image, int size, int rotation) {
        if (null != _voipObserver)
            _voipObserver.StillImageReady(image, size, rotation);
    }

    // -----------------------------------------------------------------------
    // Public Methods

    @Override
    public void RegisterObservers(Voip2.VoipConnection voipConnection, Voip2.Observer voipObserver) {
        // Replaces any earlier pair. A null argument turns off delivery for that side: outgoing
        // messages for the connection, all other events for the observer.
        _voipConnection = voipConnection;
        _voipObserver = voipObserver;
    }

    @Override
    public boolean Init() {
        // The message queue is enabled and signaling started only after native init succeeds, with
        // the queue first. On failure neither runs and false is returned.
        boolean result = NativeInit();
        if (result) {
            NativeEnableMsgQueue();
            NativeStartSignaling();
        }
        return result;
    }

    @Override
    public String GetVoipVersion() {
        return NativeGetVoipVersion();
    }

    @Override
    public void Crash() {
        NativeCrash();
    }

    @Override
    public void EnableMinimalBandwithMode(boolean on) {
        NativeEnableMinimalBandwithMode(on);
    }

    @Override
    public void EnableOutgoingAudio(boolean on) {
        NativeEnableOutgoingAudio(on);
    }

    @Override
    public void EnableOutgoingVideo(boolean on) {
        NativeEnableOutgoingVideo(on);
    }

    /**
     * Returns the participants as one newline-separated string.
     */
    protected final native String NativeShowIncomingConferenceParticipants(String callId);

    @Override
    public List<String> ShowIncomingConferenceParticipants(String callId) {
        // An empty string gives a new, growable empty list. Otherwise split drops trailing empty
        // parts, so "a\nb\n" gives [a, b] as a fixed-size list backed by the array.
        String result = NativeShowIncomingConferenceParticipants(callId);

        if (result.length() == 0)
            return new ArrayList<String>();

        return java.util.Arrays.asList(result.split("\n"));
    }

    @Override
    public String GetCipherSAS(String callId, String mailAddress) {
        return NativeGetCipherSAS(callId, mailAddress);
    }

    @Override
    public void CallStart(String callId, String mailAddress) {
        NativeCallStart(callId, mailAddress);
    }

    @Override
    public void CallAccept(String callId, String mailAddress) {
        NativeCallAccept(callId, mailAddress);
    }

    @Override
    public void CallDecline(String callId, boolean busy) {
        NativeCallDecline(callId, busy);
    }

    @Override
    public void CallStop() {
        NativeCallStop();
    }

    @Override
    public void ReadVoipMsg(String contactId, Types.VoipIncomingMsg msgId, byte[] extra, String mailAddress) {
        // A null extra is passed to native as null with size 0.
        int extraSize = (extra != null)? extra.length : 0;
        // get() supplies the integer code that the native side takes as msgId0.
        NativeReadVoipMsg(contactId, msgId.get(), extra, extraSize, mailAddress);
    }

    @Override
    public void ReadVoipAck(String contactId, int msgId, boolean delivered) {
        NativeReadVoipAck(contactId, msgId, delivered);
    }

    @Override
    public int GetDevicesNumber(Types.DeviceType deviceType) {
        return NativeGetDevicesNumber(deviceType.get());
    }

    @Override
    public Voip2.DeviceInfo GetDevice(Types.DeviceType deviceType, int index) {
        // The native side returns a plain Object, which is cast to DeviceInfo here.
        return (Voip2.DeviceInfo)NativeGetDevice(deviceType.get(), index);
    }

    @Override
    public boolean GetDeviceMute(Types.DeviceType deviceType) {
        return NativeGetDeviceMute(deviceType.get());
    }

    @Override
    public float GetDeviceVolume(Types.DeviceType deviceType) {
        return NativeGetDeviceVolume(deviceType.get());
    }

    @Override
    public void SetDevice(Types.DeviceType deviceType, String deviceUID) {
        NativeSetDevice(deviceType.get(), deviceUID);
    }

    @Override
    public void SetDeviceMute(Types.DeviceType deviceType, boolean mute) {
        NativeSetDeviceMute(deviceType.get(), mute);
    }

    @Override
    public void SetDeviceVolume(Types.DeviceType deviceType, float value) {
        NativeSetDeviceVolume(deviceType.get(), value);
    }

    @Override
    public void SetVideoDeviceParams(Types.VideoDeviceFlashFlags flashFlag, Types.VideoDeviceTorchFlags torchFlag, boolean startDefaultDevice) {
        // Both flags are turned into integer codes before crossing to native.
        NativeSetVideoDeviceParams(flashFlag.get(), torchFlag.get(), startDefaultDevice);
    }

    @Override
    public void SetLoudspeakerMode(boolean forceLoudspeaker) {
        NativeSetLoudspeakerMode(forceLoudspeaker);
    }

    @Override
    public void EnableRtpDump(boolean enabled) {
        NativeEnableRtpDump(enabled);
    }

    @Override
    public void SetProxyPrms(Types.ProxyType protocol, String server, String login, String password) {
        NativeSetProxyPrms(protocol.get(), server, login, password);
    }

    @Override
    public void SetSound(Types.SoundEvent event, byte[] data, int length) {
        // length is passed as it stands, separately from data.
        NativeSetSound(event.get(), data, length);
    }

    @Override
    public void SetSoundFileUri(Types.SoundEvent event, String path) {
        NativeSetSoundFile(event.get(), path);
    }

    @Override
    public void SetSystemSound(Types.SoundEvent soundEvent, byte[] data, int length, long[] pattern, int repeatDelay) {
        // pattern and repeatDelay arrive in the native parameters named addressA and addressSize.
        NativeSetSystemSound(soundEvent.get(), data, length, pattern, repeatDelay);
    }

    @Override
    public void SetSystemSoundFileUri(Types.SoundEvent soundEvent, String path, long[] pattern, int repeatDelay) {
        NativeSetSystemSoundFile(soundEvent.get(), path, pattern, repeatDelay);
    }

    @Override
    public void MuteIncomingSoundNotifications(String number, boolean value) {
        NativeMuteIncomingSoundNotifications(number, value);
    }

    @Override
    public void MuteAllIncomingSoundNotifications(boolean value) {
        NativeMuteAllIncomingSoundNotifications(value);
    }

    @Override
    public void WindowAdd(SurfaceView area, Voip2.WindowSettings windowSettings) {
        // The WindowSettings object arrives in the native parameter named retValue.
        NativeWindowAdd(area, windowSettings);
    }

    @Override
    public void WindowRemove(SurfaceView area) {
        NativeWindowRemove(area);
    }

    @Override
    public void WindowSetLayoutType(SurfaceView area, Types.LayoutType layoutType) {
        NativeWindowSetLayoutType(area, layoutType.get());
    }

    @Override
    public void WindowSetBackground(SurfaceView area, Bitmap map) {
        NativeWindowSetBackground(area, map);
    }

    @Override
    public void WindowSetPrimary(SurfaceView area, String number) {
        NativeWindowSetPrimary(area, number);
    }

    @Override
    public void WindowSwitchAspectMode(SurfaceView area, String aspectOfScaledImage) {
        NativeWindowSwitchAspectMode(area, aspectOfScaledImage);
    }

    @Override
    public void WindowChangeOrientation(Types.OrientationMode orientation) {
        NativeWindowChangeOrientation(orientation.get());
    }

    @Override
    public void WindowSetControlsStatus(SurfaceView area, boolean video, int behaviour, int pip, int topPanelShift, int pipAlpha, int bottomControls, boolean showPopupQuality) {
        NativeWindowSetControlsStatus(area, video, behaviour, pip, topPanelShift, pipAlpha, bottomControls, showPopupQuality);
    }

    @Override
    public void WindowSetAvatarPosition(SurfaceView area, int position) {
        NativeWindowSetAvatarPosition(area, position);
    }

    @Override
    public void WindowSetAvatar(String callId, Bitmap map, Types.AvatarType avatarType, Types.WindowThemeType themeType, int width, int height, int index) {
        // callId arrives in the native parameter named pathToAvatar, and the avatar and theme
        // enums are sent as integer codes.
        NativeWindowSetAvatar(callId, map, avatarType.get(), themeType.get(), width, height, index);
    }

    @Override
    public void WindowSetTheme(SurfaceView area, Types.WindowThemeType theme) {
        NativeWindowSetTheme(area, theme.get());
    }

    @Override
    public void UserRateLastCall(String callId, String mailAddress, int comment) {
        NativeUserRateLastCall(callId, mailAddress, comment);
    }

    @Override
    public void StartCallRecording(int ourPeerAudio, float levelReduction) {
        NativeStartCallRecording(ourPeerAudio, levelReduction);
    }

    @Override
    public void StopCallRecording(boolean interruptByGSMCall) {
        NativeStopCallRecording(interruptByGSMCall);
    }

    @Override
    public void CaptureStillImage(int jpegImageQuality, boolean withSuperResolutionMode, float quality) {
        NativeCaptureStillImage(jpegImageQuality, withSuperResolutionMode, quality);
    }

    @Override
    public void InitMaskEngine(String versionOfMaskEngine) {
        NativeInitMaskEngine(versionOfMaskEngine);
    }

    @Override
    public int GetMaskEngineVersion() {
        return NativeGetMaskEngineVersion();
    }

    @Override
    public List<Voip2.MaskInfo> EnumerateMasks(String currentMask) {
        // A null or empty native result becomes an empty list. A non-empty array is copied into an
        // ArrayList, so the result can be changed in both cases.
        Voip2.MaskInfo[] masks = (Voip2.MaskInfo[])NativeEnumerateMasks(currentMask);
        if (masks != null && masks.length != 0)
            return new ArrayList<Voip2.MaskInfo>(Arrays.asList(masks));
        else
            return new ArrayList<Voip2.MaskInfo>();
    }

    @Override
    public void LoadMask(String maskName) {
        NativeLoadMask(maskName);
    }

    @Override
    public void SetUserDefinedRotation(int angle) {
        NativeSetUserDefinedRotation(angle);
    }

    /**
     * Set only by RegisterObservers. It receives outgoing messages from SendVoipMsg.
     */
    private Voip2.VoipConnection _voipConnection;
    /**
     * Receives every other event and is cleared by destroy.
     */
    private Voip2.Observer       _voipObserver;

    // -----------------------------------------------------------------------
    // Native Methods

    protected static native boolean NativeCreate(VoipImpl2 jinstance, Context context,
                                               String appName, String dataDir, String mailru_voip_ca, String config);
    /**
     * Called only through destroy, which Destroy runs under the class lock.
     */
    protected static native void    NativeDestroy();
    /**
     * Init calls this first and continues only when it returns true.
     */
    protected static native boolean NativeInit();
    protected static native void    NativeStartSignaling();
    protected static native String  NativeGetVoipVersion();
    protected static native String  NativeGetCipherSAS(String callId, String mailAddress);

    protected static native void    NativeEnableOutgoingAudio(boolean on);
    protected static native void    NativeEnableOutgoingVideo(boolean on);
    protected static native void    NativeEnableRtpDump(boolean enabled);
    protected static native void    NativeEnableMinimalBandwithMode(boolean on);

    /**
     * msgId0 receives the integer code of a VoipIncomingMsg, and paramSize is 0 when param is
     * null.
     */
    protected static native void    NativeReadVoipMsg(String contactId, int msgId0, byte [] param, int paramSize, String mailAddress);
    protected static native void    NativeReadVoipAck(String contactId, int msgId, boolean delivered);

    protected static native void    NativeCallStart(String callId, String mailAddress);
    protected static native void    NativeCallAccept(String callId, String mailAddress);
    protected static native void    NativeCallDecline(String callId, boolean busy);
    protected static native void    NativeCallStop();

    protected static native int     NativeGetDevicesNumber(int type);
    protected static native Object  NativeGetDevice(int type, int deviceIndex);
    protected static native boolean NativeGetDeviceMute(int type);
    protected static native float   NativeGetDeviceVolume(int type);

    protected static native void    NativeSetDevice(int type, String deviceUID);
    protected static native void    NativeSetDeviceMute(int type, boolean enabled);
    protected static native void    NativeSetDeviceVolume(int type, float value);

    protected static native void    NativeSetLoudspeakerMode(boolean forceLoudspeaker);
    protected static native void    NativeSetProxyPrms(int type, String server, String login, String password);

    protected static native void    NativeSetSound(int id, byte[] data, int size);
    protected static native void    NativeSetSoundFile(int id, String path);
    protected static native void    NativeSetSystemSound(int id, byte[] data, int size, long[] addressA, int addressSize);
    protected static native void    NativeSetSystemSoundFile(int id, String path, long[] addressA, int addressSize);

    /**
     * The parameter named callId receives the number argument of MuteIncomingSoundNotifications.
     */
    protected static native void    NativeMuteIncomingSoundNotifications(String callId, boolean value);
    protected static native void    NativeMuteAllIncomingSoundNotifications(boolean value);

    protected static native void    NativeSetVideoDeviceParams(int flashFlag, int torchFlag, boolean startDefaultDevice);
    protected static native void    NativeWindowAdd(Object area, Object retValue);

    protected static native void    NativeWindowRemove(Object area);
    protected static native void    NativeWindowSetLayoutType(Object area, int layoutType);
    protected static native void    NativeWindowSetBackground(Object area, Object map);
    protected static native void    NativeWindowSetPrimary(Object area, String number);
    protected static native void    NativeWindowSwitchAspectMode(Object area, String aspectOfScaledImage);
    protected static native void    NativeWindowChangeOrientation(int orientation);
    protected static native void    NativeWindowSetControlsStatus(Object area, boolean video, int behaviour, int pip, int topPanelShift, int pipAlpha, int bottomControls, boolean showPopupQuality);

    protected static native void    NativeWindowSetAvatarPosition(Object area, int type);
    protected static native void    NativeWindowSetAvatar(String pathToAvatar, Object bitmap, int avatarType, int themeType, int width, int height, int index);
    protected static native void    NativeWindowSetTheme(Object area, int themeType);
    protected static native void    NativeSetUserDefinedRotation(int angle);

    protected static native void    NativeUserRateLastCall(String callId, String mailAddress, int comment);
    protected static native void    NativeStartCallRecording(int ourPeerAudio, float levelReduction);
    protected static native void    NativeStopCallRecording(boolean interruptByGSMCall);
    protected static native void    NativeCaptureStillImage(int jpegImageQuality, boolean withSuperResolutionMode, float quality);

    protected static native void    NativeCrash();
    /**
     * Create calls this with the crash folder path before NativeCreate.
     */
    protected static native void    NativeSetCrashDumpFolder(String crashDumpFolder);

    /**
     * Init calls this after a successful NativeInit and before NativeStartSignaling.
     */
    protected static native void    NativeEnableMsgQueue();
    protected static native void    NativeInitMaskEngine(String versionOfMaskEngine);
    /**
     * Create-time code in EnumerateMasks casts this result to a MaskInfo array.
     */
    protected static native Object[] NativeEnumerateMasks(String currentMask);
    protected static native int      NativeGetMaskEngineVersion();
    protected static native void    NativeLoadMask(String maskName);

    // -----------------------------------------------------------------------
    // Globals

    private static boolean _nativeLibsLoaded = false;
    /**
     * Guarded by the class lock in Create and Destroy; it is null before the first create and
     * after a failed create or a Destroy.
     */
    private static VoipImpl2 _self = null;

    /**
     * Null until HasNeon first runs; the boxed type lets "not checked yet" differ from false.
     */
    private static Boolean _hasNeon;

}
