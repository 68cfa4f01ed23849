package ru.pelraro.voip2;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.util.List;

public interface Voip2 {

    class DeviceInfo {
        public String _devUid;
        public String _devName;
    };

    class FocusEffectContext {
        public Bitmap _image;

        public int _curveLen;
        /**
         * Sized to MAX_ANIMATION_CURVE_LEN up front; _curveLen says how many leading entries hold
         * samples, so it must not exceed the array length.
         */
        public float[] _curve = new float[MAX_ANIMATION_CURVE_LEN];
    };

    class VisualEffectContext {
        public int _xOffset;
        public int _yOffset;
        public int _width;
        public int _height;

        public int _frameWidth;
        public int _frameHeight;

        public int _animationPeriodMs;
        /**
         * Count of valid entries in both curve arrays below; at ANIMATION_CURVE_SAMPLERATE_HZ = 50
         * samples per second, 500 entries cover at most 10 seconds.
         */
        public int _animation_curve_len;
        /**
         * Allocated at full capacity so callers fill entries rather than replace the array;
         * entries past _animation_curve_len are ignored as data.
         */
        public int _color_bgra_animation_curve[] = new int[MAX_ANIMATION_CURVE_LEN];
        public float _geometry_animation_curve[] = new float[MAX_ANIMATION_CURVE_LEN];
    };

    class ChannelStatusContext {
        public Bitmap _ringing;
        public Bitmap _connecting;
        public Bitmap _connected;
        public Bitmap _inviting;
        public Bitmap _confInviting;
        public Bitmap _hold;
        public Bitmap _videoPaused;
        public Bitmap _calling;
        public Bitmap _ended;
        public Bitmap _closedByTimeout;
        public Bitmap _closedByDecline;
        public Bitmap _closedByError;
        public Bitmap _allocating;
        public Bitmap _oldVersion;
    };

    class AvatarMain {
        public int   _width;
        public int   _textWidth;
        public int   _textHeight;
        public int   _height;
        public int   _offsetLeft;
        public int   _offsetRight;
        public int   _offsetBottom;
        public int   _offsetTop;
        public int   _offsetVertical;
        public float _connectingSizeRatio;
        public int   _logoOffsetL;
        public int   _logoOffsetR;
        public int   _logoOffsetB;
        public int   _logoOffsetT;
        public int   _logoPosition;

        public Bitmap _logoImage;

        public ChannelStatusContext _status;

        /**
         * One context per visual effect type, indexed by the type's get() value, so the array
         * length tracks kVisualEffectType_Total.
         */
        public VisualEffectContext _visualEffect[] = new VisualEffectContext[Types.VisualEffectTypes.kVisualEffectType_Total.get()];
        /**
         * Package-private: instances come from WindowSettings, which builds one per theme.
         */
        AvatarMain() {
            // init all _visualEffect pointers
            for (int i = 0; i < Types.VisualEffectTypes.kVisualEffectType_Total.get(); i++) {
                // Every slot is filled so callers can write fields without null checks.
                _visualEffect[i] = new VisualEffectContext();
            }
            _status = new ChannelStatusContext();
        }
    };

    /**
     * Curves are sampled at this rate; a curve of n entries lasts n / 50 seconds, e.g. 25 entries
     * is half a second.
     */
    public static final int ANIMATION_CURVE_SAMPLERATE_HZ = 50;
    /**
     * Upper bound for every curve array and curve length field in this file.
     */
    public static final int MAX_ANIMATION_CURVE_LEN = 500;

    /**
     * Position values are distinct bits, so one horizontal and one vertical flag can be ORed, e.g.
     * Position_Right | Position_Bottom = 36.
     */
    public static final int Position_Left = 1;
    public static final int Position_HCenter = 2;
    public static final int Position_Right = 4;
    public static final int Position_Top = 8;
    public static final int Position_VCenter = 16;
    public static final int Position_Bottom = 32;

    class WindowSettings {
        // main background
        public Types.WindowThemeType _theme;

        public float _desiredAspectRatioInVideoconf;

        public int _channelStatusDisplayW; // i.e. connected/calling/ringing/...
        public int _channelStatusDisplayH;

        public int _channelTextDisplayW;
        public int _channelTextDisplayH;

        public int _highlightBorderPix;

        public int _blocksBetweenChannelOffset;
        public int _lentaBetweenChannelOffset;

        public int _trayHeightPix;
        public int _statusGlowRadius;

        public int _headerHeightPix;
        public int _headerOffset;

        /**
         * Four-element colour arrays in BGRA order, allocated by the constructor.
         */
        public int[] _previewBorderColorBgra;
        public int _previewBorderWidth;

        public int _gapWidthPix;

        public int[] _highlightColorBgra;
        public int[] _normalColorBgra;
        public int[] _connectedGlowColor;
        public int[] _disconnectedGlowColor;
        public double _glowAttenuation;
        public boolean _alignPrimaryVideoTopIfConference;
        public boolean _forcePrimaryVideoCropIfConference;
        public boolean _previewIsButton;
        public boolean _previewSelfieMode;
        public boolean _disableMouseEventsHandler;
        public boolean _previewDisable;
        public boolean _previewSolo;
        public int _previewMinArea;
        public int _previewMaxArea;

        /**
         * Full-capacity buffer; _avatarAnimationCurveLen gives the used prefix and must stay
         * within MAX_ANIMATION_CURVE_LEN.
         */
        public float[] _avatarAnimationCurve;
        public int _avatarAnimationCurveLen;

        // themes
        public ButtonContext _buttonContext;
        /**
         * One AvatarMain per window theme, indexed by the theme's get() value.
         */
        public AvatarMain _avatarMain[];

        public Bitmap _oldverTextLarge;
        public Bitmap _oldverTextLarge2;
        public Bitmap _oldverTextSmall;
        public int _oldverTextLargeDelayMs;
        public int[] _oldverBackroundBgra;
        public int _oldverBackroundHeightPer;

        public FocusEffectContext _cameraFocusEffectContext;

        // Defaults
        public WindowSettings() {
            _theme = Types.WindowThemeType.WindowTheme_One;
            _avatarAnimationCurve = new float[MAX_ANIMATION_CURVE_LEN];
            _previewBorderColorBgra = new int[4];
            _highlightColorBgra = new int[4];
            _normalColorBgra = new int[4];
            _connectedGlowColor = new int[4];
            _disconnectedGlowColor = new int[4];
            _oldverBackroundBgra = new int[4];
            _buttonContext = new ButtonContext();
            // Filled for every theme, not just the default _theme, so switching themes never meets
            // a null entry.
            _avatarMain = new AvatarMain[Types.WindowThemeType.WindowTheme_Total.get()];
            for (int i = 0; i < Types.WindowThemeType.WindowTheme_Total.get(); i++) {
                _avatarMain[i] = new AvatarMain();
            }
            _cameraFocusEffectContext = new FocusEffectContext();
        }
    };

    // bgra theme bitamaps
    class ButtonContext {
        public Bitmap _disabled;
        public Bitmap _highlighted;
        public Bitmap _normal;
        public Bitmap _pressed;
    };

    class VideoDeviceCapability {
        public boolean canTorch;  // constant torch
        public boolean torchOn;
        public boolean torchAuto; // hwdecissions
        public boolean canFlash;  // 1frame-flash
        public boolean flashAuto;
        public boolean flashOn;
    }

    // ---------------------------------------------------
    // main interface
    // ---------------------------------------------------

    interface VoipConnection {
        /**
         * Outgoing transport: the core hands messages here; delivery is reported back through
         * ReadVoipAck using the same id.
         */
        void SendVoipMsg(String peer, Types.VoipOutgoingMsg msgType, byte[] msg, int flags, int id);
    }

    // the Voip core calls back theese functions
    // all the call back functions are called in VoipCoreThread
    interface Observer {
        void RenderMouseTap(String device_id, String dev_uid, Types.MouseTap tap, Types.ViewArea voipArea);

        // only for shadow
        void DeviceListChange(Types.DeviceType device);

        // for mute, blocked
        void DeviceStatusChanged(Types.DeviceType device, Types.DeviceStatus status);

        // only for shadow
        void AudioDeviceVolumeChange(Types.DeviceType device, float volume);

        // only for shadow
        void AudioDeviceMuteChange(Types.DeviceType device, boolean isMute);

        // only for shadow
        void AudioDeviceSpeakerphoneChanged(boolean isEnabled);
        void StillImageReady(byte[] image, int stride, int w);

        // only for shadow
        void MissedCall(String remote_id, final String callid, long timestamp);
        void SessionEvent(String remote_id, final String callid, Types.SessionEvent event);
        void RecordFileReady(String recordFile, int buffCnt, int samplesPerSec);
        void VideoDeviceCapabilityChanged(String deviceUid, VideoDeviceCapability caps);
        void InterruptByGsmCall(boolean gsmActive);
        void VideoStreamChanged(String remote_id, String callid, boolean isVideoPaused);
        /**
         * Must not call back into the voip API from this handler.
         */
        boolean InternalCrashOccurred(String dumpPath); // !!! Do not call AnyVoip() functions
        void LayoutTypeChanged(Types.LayoutType renderType);
        void FrameSizeChanged(float frameSize);
        void MinimalBandwidthModeStateChanged(boolean isEnabled);

        void MaskEngineInitStatus(boolean status);
        void MaskLoadStatus(String maskName, boolean status);
    };

    // ---------------------------------------------------
    // main interface
    // ---------------------------------------------------

    void Crash();
    // gets software version
    String GetVoipVersion();

    // must be called before using voip
    // initializes voip connection engine with drawing engine of views
    // returns true if successful
    boolean Init();

    /**
     * Should be done before calls begin, since the core sends messages and events only through
     * these two objects.
     */
    void RegisterObservers(final VoipConnection voipConnection, final Observer voipObserver);

    void SetUserDefinedRotation(int degree);

    // _________________________________________
    // call managing
    // starts the call to peer
    void CallStart(final String remote_id, final String params);
    // accepts the call from peer
    void CallAccept(final String remote_id, final String sessionId);
    // declines the call from peer
    void CallDecline(final String remote_id, boolean busy);
    // user rate last call
    void UserRateLastCall(final String remote_id, final String comment, int stars);

    void SetProxyPrms(Types.ProxyType type, final String url, final String user, final String pass);
    void EnableMinimalBandwithMode(boolean Enable);

    void StartCallRecording(int stereo, float mixVolume);
    void StopCallRecording(boolean doSaveCurrentCall);


    // stops the current call
    void CallStop();

    // selects the device, all enabled device with this type will be affected
    // typical flow to setup two device is like
    // SetDevice(kDeviceType_Microphone, "deviceId1");
    // EnableOutgoingAudio(true); -- starts microphone deviceId1
    // SetDevice(kDeviceType_Microphone, "deviceId2");
    // EnableOutgoingAudio(true); -- starts microphone deviceId1,deviceId2 both
    // EnableOutgoingAudio(false); -- stops microphone deviceId1
    // SetDevice(kDeviceType_Microphone, "none"); --disables microphone deviceId2; deviceId1 is disabled already, all is disabled
    // SetDevice(kDeviceType_Microphone, "deviceId1");
    // EnableOutgoingAudio(true); -- starts microphone deviceId1
    void SetDevice(Types.DeviceType deviceType, final String device_id);

    // device volume in range [0;1];
    void SetDeviceVolume(Types.DeviceType deviceType, float vol);
    /**
     * Returns a value in the same [0;1] range as SetDeviceVolume.
     */
    float GetDeviceVolume(Types.DeviceType deviceType);

    // mut control for audio input/output device
    void SetDeviceMute(Types.DeviceType deviceType, boolean mute);
    boolean GetDeviceMute(Types.DeviceType deviceType);

    // for desktop selection
    int GetDevicesNumber(Types.DeviceType deviceType);
    /**
     * idx runs from 0 to GetDevicesNumber(deviceType) - 1.
     */
    Voip2.DeviceInfo GetDevice(Types.DeviceType deviceType, int idx);

    // loudspeaker Loudspeaker mode
    void SetLoudspeakerMode(boolean enabled);

    // device init
    void EnableOutgoingAudio(boolean enable);
    void EnableOutgoingVideo(boolean enable);

    /**
     * Result arrives asynchronously through Observer.StillImageReady.
     */
    void CaptureStillImage(int flags, boolean isBgraFormat, float scale);
    void EnableRtpDump(boolean enabled); // for testing only, do not use, just test, may lead to hang

    // to set the custom sound for play in system mode
    // at least kSoundEvent_IncomingCall must be set
    // else the there are default OS sounds that are used
    void SetSystemSound(Types.SoundEvent event, byte[] data, int length, long pattern[], int repeatDelay);
    /**
     * pattern and repeatDelay have the same meaning as in SetSystemSound.
     */
    void SetSystemSoundFileUri(Types.SoundEvent event, String file, long pattern[], int repeatDelay);
    void MuteIncomingSoundNotifications(String remote_id, boolean enabled);
    void MuteAllIncomingSoundNotifications(boolean enabled);

    void SetSound(Types.SoundEvent event, byte[] data, int length);
    void SetSoundFileUri(Types.SoundEvent event, String file);

    // to work with cipher
    String GetCipherSAS(final String remote_id, final String sessionId);

    // functions of camera and torch control
    void SetVideoDeviceParams(Types.VideoDeviceFlashFlags flashOptions, Types.VideoDeviceTorchFlags onOrOff, boolean immediately);

    // read msg from peer
    void ReadVoipMsg(final String remote_id, Types.VoipIncomingMsg msgType, byte[] msg, final String sessionId);
    // read heart beat from peer, means peer's got out msg succesfully
    void ReadVoipAck(final String sessionID, int msgID, boolean status);

    // for mask engine
    void InitMaskEngine(String searchPath); // list of all search pathes separated by ; (semicolon)
    /**
     * Returns masks that can be passed by maskPath to LoadMask; InitMaskEngine is expected first,
     * with its result reported by MaskEngineInitStatus.
     */
    List<MaskInfo> EnumerateMasks(String cachingDirectory);
    class MaskInfo {
        public MaskInfo(String maskName, String maskPath, String previewPath, int version){
            this.maskName = maskName;
            this.maskPath = maskPath;
            this.previewPath = previewPath;
            this.version = version;
        }
        public String maskName;
        public String maskPath;
        public String previewPath;
        public int version;
    }
    /**
     * Outcome is reported through Observer.MaskLoadStatus, not a return value.
     */
    void LoadMask(String maskPath);
    int GetMaskEngineVersion();
    List<String> ShowIncomingConferenceParticipants(final String remote_id);

    class VoipException extends Exception {
        public VoipException(final String message) {
            super(message);
        }
    }

    // ---------------------------------------------------
    // window interface
    // ---------------------------------------------------

    // attaches the SurfaceView to the voip
    void WindowAdd(SurfaceView window, WindowSettings settings);
    /**
     * Takes the same SurfaceView passed to WindowAdd.
     */
    void WindowRemove(SurfaceView windowId);

    void WindowChangeOrientation(Types.OrientationMode overlayVideo);

    // videocalling setters
    void WindowSetPrimary(SurfaceView window, final String remote_id);

    // sets the theme of window
    void WindowSetTheme(SurfaceView window, Types.WindowThemeType theme);

    void WindowSetLayoutType(SurfaceView window, Types.LayoutType type);

    void WindowSetAvatarPosition(SurfaceView window, int position_in_peers);

    // layout api helpers
    void WindowSetAvatar(String id, Bitmap bitmap, Types.AvatarType avatarType, Types.WindowThemeType theme,
                         int avatarSizePx, int xCenterPx, int yCenterPx);

    void WindowSetBackground(SurfaceView windowId, Bitmap bitmap);

    void WindowSetControlsStatus(SurfaceView windowId, boolean isEnabled, int buttonsXStartPx, int buttonsYStartPx,
                                 int buttonWidthPx, int buttonHeightPx, int columns, boolean isSymmetric);

    void WindowSwitchAspectMode(SurfaceView windowId, final String remote_id);
}
