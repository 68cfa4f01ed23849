/*
 * Defines the integer-coded enumerations used across the package, two reserved render-name
 * strings, and a factory for Voip2.VideoDeviceCapability. Each enum stores an explicit int code,
 * set through its private constructor, and exposes it with get(). Most codes are derived by adding
 * an offset to the first constant of a block. Every enum implements the nested Comparable
 * interface, whose equal(int) lets EnumUtil.getEnumByValue turn a raw int back into a constant for
 * any of these enums. DeviceType also has its own lookup, getByValue.
 */
package ru.pelraro.voip2;

import java.util.EnumSet;

public class Types {
	/**
	 * Both reserved render names begin with '@', and they are compared as plain strings wherever
	 * they are used.
	 */
	public static final String PREVIEW_RENDER_NAME   = "@preview";
	public static final String MASKARAD_RENDER_NAME   = "@maskarad";

	/**
	 * Codes run contiguously from 0 to 12, each built as SoundEvent_OutgoingStarted.get() plus an
	 * offset. The reference compiles only because that constant is declared, and so constructed,
	 * first. Moving it below a constant that uses it gives an illegal forward reference.
	 */
	public enum SoundEvent implements Comparable
	{
		SoundEvent_OutgoingStarted(0),
		/**
		 * Traced: 0 + 1 = 1 here, and SoundEvent_HangupByError at the end of the list gets 0 + 12
		 * = 12.
		 */
		SoundEvent_WaitingForAccept(SoundEvent_OutgoingStarted.get() + 1),
		SoundEvent_WaitingForAccept_Confirmed(SoundEvent_OutgoingStarted.get() + 2),
		SoundEvent_IncomingInvite(SoundEvent_OutgoingStarted.get() + 3),
		SoundEvent_Connected(SoundEvent_OutgoingStarted.get() + 4),
		SoundEvent_Connecting(SoundEvent_OutgoingStarted.get() + 5),
		SoundEvent_Reconnecting(SoundEvent_OutgoingStarted.get() + 6),
		SoundEvent_Hold(SoundEvent_OutgoingStarted.get() + 7),
		SoundEvent_HangupLocal(SoundEvent_OutgoingStarted.get() + 8),
		SoundEvent_HangupRemote(SoundEvent_OutgoingStarted.get() + 9),
		SoundEvent_HangupRemoteBusy(SoundEvent_OutgoingStarted.get() + 10),
		SoundEvent_HangupHandledByAnotherInstance(SoundEvent_OutgoingStarted.get() + 11),
		SoundEvent_HangupByError(SoundEvent_OutgoingStarted.get() + 12);

		/**
		 * Raw code for the constant. Lookups compare against this value rather than ordinal(); in
		 * several enums below the two differ.
		 */
		private final int _value;

		private SoundEvent(int value)
		{
			_value = value;
		}

		/**
		 * Same pattern in every enum here: true exactly when i equals this constant's code. It is
		 * the hook EnumUtil.getEnumByValue calls through the Comparable interface.
		 */
		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Codes form four separate blocks with gaps between them: 0–9, 20–32, 40–49 and 128–142.
	 * Because of the gaps, ordinal() does not match the code. For example, SE_DISCONNECTED has
	 * ordinal 10 but code 20. Lookups must therefore go through get() or equal().
	 */
	public enum SessionEvent implements Comparable
	{
		SE_OUTGOING_STARTED_AUDIO(0),
		SE_OUTGOING_STARTED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 1),
		SE_INCOMING_INVITE_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 2),
		SE_INCOMING_INVITE_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 3),
		SE_OUTGOING_ACCEPTED_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 4),
		SE_OUTGOING_ACCEPTED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 5),
		SE_INCOMING_ACCEPTED_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 6),
		SE_INCOMING_ACCEPTED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 7),
		SE_JOINED_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 8),
		SE_JOINED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 9),

		/**
		 * Second block starts at 20; the connection-type events fill 21 to 29.
		 */
		SE_DISCONNECTED(20),
		SE_CONNECTED(SE_DISCONNECTED.get() + 1),
		SE_CONNECTED_EXT_AUDIO_NONE(SE_DISCONNECTED.get() + 2),
		SE_CONNECTED_EXT_AUDIO_UDP(SE_DISCONNECTED.get() + 3),
		SE_CONNECTED_EXT_AUDIO_TCP(SE_DISCONNECTED.get() + 4),
		SE_CONNECTED_EXT_AUDIO_RELAY(SE_DISCONNECTED.get() + 5),
		SE_CONNECTED_EXT_VIDEO_NONE(SE_DISCONNECTED.get() + 6),
		SE_CONNECTED_EXT_VIDEO_UDP(SE_DISCONNECTED.get() + 7),
		SE_CONNECTED_EXT_VIDEO_TCP(SE_DISCONNECTED.get() + 8),
		SE_CONNECTED_EXT_VIDEO_RELAY(SE_DISCONNECTED.get() + 9),

		/**
		 * Cipher events continue the 20 block as 30, 31 and 32, not a block of their own.
		 */
		SE_CIPHER_ENABLED(SE_DISCONNECTED.get() + 10),
		SE_CIPHER_NOT_SUPPORTED_BY_PEER(SE_DISCONNECTED.get() + 11),
		SE_CIPHER_FAILED(SE_DISCONNECTED.get() + 12),

		/**
		 * Third block starts at 40 and ends with SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH at 40 +
		 * 9 = 49.
		 */
		SE_REMOTE_MIC_ON(40),
		SE_REMOTE_MIC_OFF(SE_REMOTE_MIC_ON.get() + 1),
		SE_REMOTE_CAM_ON(SE_REMOTE_MIC_ON.get() + 2),
		SE_REMOTE_CAM_OFF(SE_REMOTE_MIC_ON.get() + 3),
		SE_QUALITY_BAD(SE_REMOTE_MIC_ON.get() + 4),
		SE_QUALITY_AUDIO_OK(SE_REMOTE_MIC_ON.get() + 5),
		SE_QUALITY_AUDIO_VIDEO_OK(SE_REMOTE_MIC_ON.get() + 6),

		SE_INCOMING_CONF_PEERS_UPDATED(SE_REMOTE_MIC_ON.get() + 7),
		SE_NO_CONF_SUPPORTED(SE_REMOTE_MIC_ON.get() + 8),

		SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH(SE_REMOTE_MIC_ON.get() + 9),

		/**
		 * Closing reasons start at 128. SE_CLOSED_BY_LOCAL_HANGUP ends the block at 128 + 14 =
		 * 142.
		 */
		SE_CLOSED_BY_REMOTE_DECLINE(128),
		SE_CLOSED_BY_REMOTE_HANDLED_BY_ANOTHER_INSTANCE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 1),
		SE_CLOSED_BY_REMOTE_BUSY(SE_CLOSED_BY_REMOTE_DECLINE.get() + 2),
		SE_CLOSED_BY_REMOTE_ERROR(SE_CLOSED_BY_REMOTE_DECLINE.get() + 3),
		SE_CLOSED_BY_TIMEOUT_NO_ACCEPT_FROM_REMOTE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 4),
		SE_CLOSED_BY_TIMEOUT_NO_ACCEPT_FROM_LOCAL(SE_CLOSED_BY_REMOTE_DECLINE.get() + 5),
		SE_CLOSED_BY_TIMEOUT_INACTIVE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 6),
		SE_CLOSED_BY_TIMEOUT_CONNECT_INIT(SE_CLOSED_BY_REMOTE_DECLINE.get() + 7),
		SE_CLOSED_BY_TIMEOUT_CONNECTION(SE_CLOSED_BY_REMOTE_DECLINE.get() + 8),
		SE_CLOSED_BY_TIMEOUT_RECONNECT(SE_CLOSED_BY_REMOTE_DECLINE.get() + 9),
		SE_CLOSED_BY_ERROR_CREATE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 10),
		SE_CLOSED_BY_ERROR_START(SE_CLOSED_BY_REMOTE_DECLINE.get() + 11),
		SE_CLOSED_BY_ERROR_INTERNAL(SE_CLOSED_BY_REMOTE_DECLINE.get() + 12),

		SE_CLOSED_BY_LOCAL_BUSY(SE_CLOSED_BY_REMOTE_DECLINE.get() + 13),
		SE_CLOSED_BY_LOCAL_HANGUP(SE_CLOSED_BY_REMOTE_DECLINE.get() + 14);

		private int _value;

		private SessionEvent(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Codes fall into three blocks by name prefix: WIM at 0–5, MRIM at 10–12 and OSCAR at 20–22. A
	 * code such as 7 or 15 matches no constant, and lookups return null for it.
	 */
	public enum VoipOutgoingMsg implements Comparable
	{
		WIM_Outgoing_allocate(0),
		WIM_Outgoing_invite(WIM_Outgoing_allocate.get() + 1),
		WIM_Outgoing_accept(WIM_Outgoing_allocate.get() + 2),
		WIM_Outgoing_decline(WIM_Outgoing_allocate.get() + 3),
		WIM_Outgoing_json(WIM_Outgoing_allocate.get() + 4),
		WIM_Outgoing_keepalive(WIM_Outgoing_allocate.get() + 5),

		MRIM_Outgoing_SessionAllocate(10),
		MRIM_Outgoing_UdpMedia(MRIM_Outgoing_SessionAllocate.get() + 1),
		MRIM_Outgoing_UdpMediaAck(MRIM_Outgoing_SessionAllocate.get() + 2),

		OSCAR_Outgoing_SessionAllocate(20),
		OSCAR_Outgoing_SessionAllocatePstn(OSCAR_Outgoing_SessionAllocate.get() + 1),
		OSCAR_Outgoing_WebRtc(OSCAR_Outgoing_SessionAllocate.get() + 2);

		private int _value;

		private VoipOutgoingMsg(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Same three-block layout as the outgoing messages but shorter: WIM 0–1, MRIM 10–12, OSCAR
	 * 20–21.
	 */
	public enum VoipIncomingMsg implements Comparable
	{
		WIM_Incoming_fetch_url(0),
		WIM_Incoming_allocated(WIM_Incoming_fetch_url.get() + 1),

		MRIM_Incoming_SessionAllocated(10),
		MRIM_Incoming_UdpMedia(MRIM_Incoming_SessionAllocated.get() + 1),
		MRIM_Incoming_UdpMediaAck(MRIM_Incoming_SessionAllocated.get() + 2),

		OSCAR_Incoming_Allocated(20),
		OSCAR_Incoming_WebRtc(OSCAR_Incoming_Allocated.get() + 1);

		private int _value;

		private VoipIncomingMsg(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Codes 0, 1 and 2 for off, on and auto. The torch flags below use the identical numbering.
	 */
	public enum VideoDeviceFlashFlags implements Comparable
	{
		VideoDevice_FlashOff(0),
		VideoDevice_FlashOn(VideoDevice_FlashOff.get() + 1),
		VideoDevice_FlashAuto(VideoDevice_FlashOff.get() + 2);

		private final int _value;

		private VideoDeviceFlashFlags(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	public enum VideoDeviceTorchFlags implements Comparable
	{
		VideoDevice_TorchOff(0),
		VideoDevice_TorchOn(VideoDevice_TorchOff.get() + 1),
		VideoDevice_TorchAuto(VideoDevice_TorchOff.get() + 2);

		private final int _value;

		private VideoDeviceTorchFlags(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 7, so here the code equals ordinal().
	 */
	public enum AvatarType implements Comparable
	{
		AvatarType_UserMain(0),
		AvatarType_UserNoVideo(AvatarType_UserMain.get() + 1),
		AvatarType_UserText(AvatarType_UserMain.get() + 2),

		AvatarType_Header(AvatarType_UserMain.get() + 3),
		AvatarType_Camera(AvatarType_UserMain.get() + 4),
		AvatarType_CameraCrossed(AvatarType_UserMain.get() + 5),

		AvatarType_Background(AvatarType_UserMain.get() + 6),
		AvatarType_Foreground(AvatarType_UserMain.get() + 7);

		private final int _value;

		private AvatarType(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 3.
	 */
	public enum ViewArea implements Comparable
	{
		ViewArea_Primary(0),
		ViewArea_Detached(ViewArea_Primary.get() + 1),
		ViewArea_Default(ViewArea_Primary.get() + 2),
		ViewArea_Background(ViewArea_Primary.get() + 3);

		private final int _value;

		private ViewArea(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 2.
	 */
	public enum DeviceType implements Comparable
	{
		AudioRecording(0),
		AudioPlayback(AudioRecording.get() + 1),
		VideoCapturing(AudioRecording.get() + 2);

		private final int _value;

		private DeviceType(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose code equals
		 * value, or null when none does. Traced: getByValue(2) returns VideoCapturing, while
		 * getByValue(3) or getByValue(-1) returns null, so callers must handle null. Gives the
		 * same result as EnumUtil.getEnumByValue(DeviceType.class, value).
		 */
		public static DeviceType getByValue(int value)
		{
			for (DeviceType eventType : DeviceType.values())
			{
				if (eventType.get() == value)
				{
					return eventType;
				}
			}
			return null;
		}
	}

	/**
	 * Contiguous codes 0 to 5; the three stopped variants are 3, 4 and 5.
	 */
	public enum DeviceStatus implements Comparable
	{
		DeviceStatus_Started(0),
		DeviceStatus_Resumed(DeviceStatus_Started.get() + 1),
		DeviceStatus_Paused(DeviceStatus_Started.get() + 2),
		DeviceStatus_Stopped(DeviceStatus_Started.get() + 3),
		DeviceStatus_Stopped_ByVoip(DeviceStatus_Started.get() + 4),
		DeviceStatus_Stopped_StartFail(DeviceStatus_Started.get() + 5);

		private final int _value;

		private DeviceStatus(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * kVisualEffectType_Total has code 2, which equals the number of constants declared before it.
	 */
	public enum VisualEffectTypes implements Comparable
	{
		kVisualEffectType_Connecting(0),
		kVisualEffectType_Reconnecting(kVisualEffectType_Connecting.get() + 1),
		kVisualEffectType_Total(kVisualEffectType_Connecting.get() + 2);

		private int _value;

		private VisualEffectTypes(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 4, with ProxyType_None at 0.
	 */
	public enum ProxyType implements Comparable
	{
		ProxyType_None(0),
		ProxyType_HTTP(ProxyType_None.get() + 1),
		ProxyType_HTTPS(ProxyType_None.get() + 2),
		ProxyType_SOCKS4(ProxyType_None.get() + 3),
		ProxyType_SOCKS5(ProxyType_None.get() + 4);

		private final int _value;

		private ProxyType(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Numbering starts at 1, not 0, so codes run 1 to 4 and CS_Relay is 1 + 3 = 4. Here ordinal()
	 * is always the code minus 1, and a lookup for 0 returns null.
	 */
	public enum ConnectionState implements Comparable
	{
		CS_NotConnected(1),
		CS_UDP(CS_NotConnected.get() + 1),
		CS_TCP(CS_NotConnected.get() + 2),
		CS_Relay(CS_NotConnected.get() + 3);

		private final int _value;

		private ConnectionState(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 2.
	 */
	public enum OrientationMode implements Comparable
	{
		Portrait(0),
		LandscapeRight(Portrait.get() + 1),
		LandscapeLeft(Portrait.get() + 2);

		private final int _value;

		private OrientationMode(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * WindowTheme_Total has code 4, the number of theme constants declared before it.
	 */
	public enum WindowThemeType implements Comparable
	{
		WindowTheme_One(0),
		WindowTheme_Two(WindowTheme_One.get() + 1),
		WindowTheme_Three(WindowTheme_One.get() + 2),
		WindowTheme_Four(WindowTheme_One.get() + 3),
		WindowTheme_Total(WindowTheme_One.get() + 4);

		private final int _value;

		private WindowThemeType(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 3.
	 */
	public enum LayoutType implements Comparable
	{
		LayoutType_One(0),
		LayoutType_Two(LayoutType_One.get() + 1),
		LayoutType_Three(LayoutType_One.get() + 2),
		LayoutType_Four(LayoutType_One.get() + 3);

		private final int _value;

		private LayoutType(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Contiguous codes 0 to 3.
	 */
	public enum MouseTap implements Comparable
	{
		MouseTap_Single(0),
		MouseTap_Double(MouseTap_Single.get() + 1),
		MouseTap_Long(MouseTap_Single.get() + 2),
		MouseTap_Over(MouseTap_Single.get() + 3);

		private final int _value;

		private MouseTap(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	/**
	 * Two codes, 0 and 1.
	 */
	public enum PreviewMode implements Comparable
	{
		PreviewMode_Detached(0),
		PreviewMode_AsRemote(PreviewMode_Detached.get() + 1);

		private final int _value;

		private PreviewMode(int value)
		{
			_value = value;
		}

		@Override
		public final boolean equal(int i)
		{
			if (_value == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final int get()
		{
			return _value;
		}
	}

	interface Comparable
	{
		public boolean equal(int i);
	}

	/**
	 * Generic reverse lookup from raw code to constant. It walks EnumSet.allOf(enumClass) in
	 * declaration order, casts each constant to Comparable and returns the first whose equal(i) is
	 * true, or null if none matches. Precondition: enumClass must implement the nested Comparable,
	 * because the type bound does not enforce it and the cast otherwise throws ClassCastException.
	 * Traced: (SessionEvent.class, 21) returns SE_CONNECTED, and (SessionEvent.class, 10) returns
	 * null because the gap holds no code 10.
	 */
	static class EnumUtil {
		public static <E extends Enum<E>> E getEnumByValue(Class<E> enumClass, int i) {
			for (E e : EnumSet.allOf(enumClass))
				if (((Comparable)e).equal(i)) return e;
			return null;
		}
	}

	/**
	 * Allocates a fresh capability and copies the six flags into the fields of the same names. No
	 * consistency check is made, so flashOn true with canFlash false is stored exactly as passed.
	 */
	static Voip2.VideoDeviceCapability createCaptureCapability(boolean canFlash,
															   boolean flashOn,
															   boolean flashAuto,
															   boolean canTorch,
															   boolean torchOn,
															   boolean torchAuto) {
		Voip2.VideoDeviceCapability capability = new Voip2.VideoDeviceCapability();
		capability.canFlash = canFlash;
		capability.flashOn = flashOn;
		capability.flashAuto = flashAuto;

		capability.canTorch = canTorch;
		capability.torchOn = torchOn;
		capability.torchAuto = torchAuto;
		return capability;
	}
}
