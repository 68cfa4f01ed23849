/*
 * Keeps the single video-call window of the Voip2 engine in step with app state. It hands a
 * SurfaceView to the engine with a filled WindowSettings, then pushes theme, layout, avatars,
 * background, control margins and primary-peer swaps onto that same surface. The current surface,
 * the chosen WindowMode, the swap flag and two cached bitmaps live in one shared instance reached
 * through get(). Every engine call goes through App.getVoip().getVoipInterface() and is skipped,
 * with a logged NullPointerException, when that returns null. addSurface must run before the
 * per-window setters, since they pass the stored surface, and updateTitles must run before
 * setWindowTheme for a caption to appear.
 */
package ru.pelraro.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.controller.calls.CallCountController;

import org.androidannotations.api.sharedpreferences.SharedPreferencesCompat;

import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.voip.CallActivityBase;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.CallScreenActivity;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;
import ru.pelraro.libverify.R;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

public class VoipUi {

	/**
	 * Resource ids passed to AndroidUtils.getDimensionPixelSize, so the pixel values depend on the
	 * device's resources at run time.
	 */
	public static final int TOP_PANEL_SIZE = 2131296608;

	public static final int BOTTOM_PANEL_SIZE = 2131296591;

	public static final int AVATAR_SIZE = 2131296587;

	public static final int AVATAR_RINGING_SIZE = 2131296589;

	public static final int AVATAR_RINGING_MARGIN_LEFT = 2131296588;

	public static final int PANEL_HEIGHT = 2131296593;

	public static final int PANEL_MARGIN = 2131296592;

	/**
	 * Passed as the animation duration argument of WindowSetControlsStatus in adjustSurface.
	 */
	public static final int PANELS_ANIMATION_DURATION = 180;

	public static final int PREVIEW_PADDING = 2131296604;

	/**
	 * Cached preview area in square pixels, or -1 while not yet computed from a measured surface;
	 * being static, the first non-zero result is kept for every later surface.
	 */
	private static int PREVIEW_SIZE = -1;

	private static final VoipUi instance = new VoipUi();

	/**
	 * Surface currently registered with the engine, or null; addSurface replaces it and
	 * removeSurface clears it only when handed this same view.
	 */
	private SurfaceView rendererSurface;

    /**
     * Filled lazily by getWindowMode or updateWindowMode; adjustSurface reads the field directly,
     * so one of those must have run first.
     */
    private WindowMode windowMode;

    /**
     * Flipped by each swapSurfaces call that reaches the engine with video flowing, and not reset
     * anywhere in this class.
     */
    private boolean swapped;

    /**
     * Decoded once on the first video theme setup and reused by later ones; removeSurface drops
     * it, so the next addSurface decodes it again.
     */
    private Bitmap waterMark;

    /**
     * Snapshot of the title view made by updateTitles; setWindowTheme sends it as the contact's
     * text avatar.
     */
    private Bitmap callTitleBitmap;

	private VoipUi() {
	}

	public static VoipUi get() {
		return instance;
	}

    /**
     * Draws the child with id title of the given layout into a bitmap, replacing any earlier
     * caption; it only reaches the engine on the next setWindowTheme call.
     */
    public void updateTitles(View verticalLayout) {
        final View titlesView = verticalLayout.findViewById(R.id.title);
        callTitleBitmap = BitmapUtils.drawViewToBitmap(titlesView);
    }

    /**
     * Registers s as the one rendering window. A null measureInfo skips the per-theme avatar setup
     * and the focus effect, leaving those settings at their defaults. After WindowAdd, the
     * connection state, the first peer's aspect mode, the background and the layout are applied,
     * in that order, to the new surface.
     */
    public void addSurface(SurfaceView s, MeasureInfo measureInfo) {
        Logger.log("UiVoip.addSurface window:{}, info:{}", s, measureInfo);
        Voip2 voip = App.getVoip().getVoipInterface();
        if (voip == null) {
            Logger.log("UiVoip.addSurface voip == null");
            DebugUtils.logException(new NullPointerException("voip == null"));
            return;
        }

        // The old window is removed from the engine before the field is overwritten; otherwise the
        // engine would keep drawing into a surface this class no longer tracks or can remove.
        if (rendererSurface != null) {
            Logger.log("UiVoip.addSurface remove old: {}", rendererSurface);
            voip.WindowRemove(rendererSurface);
        }
        rendererSurface = s;

        // Used as both the minimum and maximum preview area below, so the engine gets no range to
        // vary the preview size in.
        final int previewSurfaceSize = getPreviewSize(rendererSurface);

        Voip2.WindowSettings windowSettings = new Voip2.WindowSettings();
        windowSettings._previewSelfieMode = true;
        windowSettings._previewIsButton = false;
        windowSettings._previewDisable = false;
        windowSettings._channelStatusDisplayW = 0;
        windowSettings._channelStatusDisplayH = 0;
        windowSettings._desiredAspectRatioInVideoconf = 4.f / 3.f;
        windowSettings._headerHeightPix = 5;
        windowSettings._gapWidthPix = 30;
        windowSettings._lentaBetweenChannelOffset = 16;
        windowSettings._blocksBetweenChannelOffset = 30;
        windowSettings._forcePrimaryVideoCropIfConference = true;
        // The tray height is a fixed 165 dp, converted to pixels for this screen's density.
        windowSettings._trayHeightPix = AndroidUtils.dpToPx(165);
        windowSettings._avatarAnimationCurveLen = 0;
        windowSettings._previewMaxArea = previewSurfaceSize;
        windowSettings._previewMinArea = previewSurfaceSize;

        windowSettings._avatarAnimationCurveLen = 0;
        {
            // damped sine wave, faster and stronger during the first half second
            final float w = 2.5f; // sec
            // The curve is sampled every 0.02 s over 2.5 s, which fills about 125 entries. Each
            // stored value is 1 plus the wave, so 1.0 means unscaled; at x = 0 the phase is 0 and
            // sin gives 0, so the first entry is exactly 1.0.
            for (float x = 0.0f; x < w; x += 0.02f) {
                final double omega;
                final double H;
                final double p;
                final double phase;
                if (x <= 0.5f) {
                    omega = 37.69911184307752;
                    H = 0.15;
                    p = 1.5;
                    phase = x / w;
                } else {
                    omega = 25.132741228718345;
                    H = 0.13;
                    p = 5.0;
                    phase = x / w - 0.25;
                }
                double k = Math.sin(phase * omega) * H * Math.exp(p * -1.0 * x);

                windowSettings._avatarAnimationCurve[windowSettings._avatarAnimationCurveLen++] = (float) (k + 1.0);
            }
        }

        // Fills the four theme slots of _avatarMain, indexed by WindowTheme values. The second
        // argument is true for the connected themes and selects the larger avatar with no offsets.
        if (measureInfo != null) {
            prepareAvatarMain(false, false, measureInfo, windowSettings._avatarMain[WindowTheme.AudioConnecting.get()]);
            prepareAvatarMain(false, true, measureInfo, windowSettings._avatarMain[WindowTheme.AudioConnected.get()]);
            prepareAvatarMain(true, false, measureInfo, windowSettings._avatarMain[WindowTheme.VideoConnecting.get()]);
            prepareAvatarMain(true, true, measureInfo, windowSettings._avatarMain[WindowTheme.VideoConnected.get()]);
            Bitmap cameraFocusBM = measureInfo.cameraFocusBitmap;

            if (cameraFocusBM != null) {
                windowSettings._cameraFocusEffectContext._image = cameraFocusBM;
                windowSettings._cameraFocusEffectContext._curveLen = 0;
                {
                    final float H = 0.3f;
                    // Focus pulse: cos(6.3 x) for x in [0, 1) at 0.02 steps, about 50 samples,
                    // scaled by 0.3 around 1. The first entry is 1.3 and the value near x = 0.5 is
                    // about 0.7.
                    for (float x = 0.0f; x < 1.0f; x += 0.02f) {
                        final float k = (float) Math.cos(6.3f * x);
                        windowSettings._cameraFocusEffectContext._curve[windowSettings._cameraFocusEffectContext._curveLen++] = H * k + 1.0f;
                    }
                }

            }
        }

        // The window has to exist in the engine before the calls below, which all address
        // rendererSurface.
        voip.WindowAdd(rendererSurface, windowSettings);
        onConnected(App.getVoip().getStreams().isConnected());

        final VoipCall call = App.getVoip().getCall();
        // Only the first peer's aspect mode is switched, and only when a call with at least one
        // peer exists.
        if ((call != null) && !call.getPeers().isEmpty()) {
            final IMContact peer = call.getPeers().get(0);
            switchAspectRatio(rendererSurface, peer.getContactId());
        }
        updateBackground();
        updateLayout(App.getVoip().getCall());
    }

    /**
     * Ignores any view other than the registered one, so tearing down an older surface cannot
     * unregister a newer one. The watermark is dropped together with the surface.
     */
    public void removeSurface(SurfaceView s) {
        Logger.log("VoipUi.removeSurface view:{}", s);
        if ((s == rendererSurface) && (rendererSurface != null)) {
            Voip2 voip = App.getVoip().getVoipInterface();
            if (voip != null) {
                voip.WindowRemove(rendererSurface);
            } else {
                DebugUtils.logException(new NullPointerException("voip == null"));
            }
            rendererSurface = null;
            waterMark = null;
        }
    }

	/**
	 * Fills one theme slot. With conference true, the avatar uses AVATAR_SIZE with zero left and
	 * top offsets. Otherwise it uses AVATAR_RINGING_SIZE, shifted right by the ringing margin and
	 * down by half that size. Video slots also get the watermark as a logo, with 24 dp top and
	 * bottom and 20 dp side offsets.
	 */
	private void prepareAvatarMain(boolean video, boolean conference, final MeasureInfo measureInfo,
			Voip2.AvatarMain avatarMain) {
		final int avatarSize = AndroidUtils.getDimensionPixelSize(conference ? AVATAR_SIZE : AVATAR_RINGING_SIZE);
		avatarMain._width = avatarSize;
		avatarMain._height = avatarSize;
		avatarMain._textWidth = measureInfo.titleWidth;
		avatarMain._textHeight = measureInfo.titleHeight;

		avatarMain._connectingSizeRatio = 0.0f;
        avatarMain._status = video ? measureInfo.statusImagesVideo : measureInfo.statusImagesAudio;

        avatarMain._offsetVertical = -AndroidUtils.dpToPx(2);
		avatarMain._offsetLeft = conference ? 0 : AndroidUtils.getDimensionPixelSize(AVATAR_RINGING_MARGIN_LEFT);
        avatarMain._offsetTop = conference ? 0 : AndroidUtils.getDimensionPixelSize(AVATAR_RINGING_SIZE) / 2;

        if (video) {
            // If decoding throws, the error is only logged and setup goes on, with the logo set to
            // whatever waterMark then holds.
            try {
                if (waterMark == null) {
                    waterMark = BitmapFactory.decodeResource(App.getInstance().getResources(), 2130838078);
                }
            } catch (Exception ex) {
                Logger.log("VoipUi: failed to decode watermark: {}", ex);
            }
            avatarMain._logoImage = waterMark;

            avatarMain._logoOffsetT = AndroidUtils.dpToPx(24);
            avatarMain._logoOffsetL = AndroidUtils.dpToPx(20);
            avatarMain._logoOffsetB = AndroidUtils.dpToPx(24);
            avatarMain._logoOffsetR = AndroidUtils.dpToPx(20);
        }

		// Every effect frame is 16 dp wider and taller than the avatar, leaving a margin around
		// it. Each effect type gets the same sizes and a 1000 ms period before prepareGlowWaves
		// fills the two glow curves.
		final int avatarFrameSize = avatarSize + AndroidUtils.dpToPx(16);
		for (int i = 0; i < Types.VisualEffectTypes.kVisualEffectType_Total.get(); i++) {
			final Voip2.VisualEffectContext visual = avatarMain._visualEffect[i];
			visual._width = avatarSize;
			visual._height = avatarSize;
			visual._frameWidth = avatarFrameSize;
			visual._frameHeight = avatarFrameSize;

			visual._animationPeriodMs = 1000;
		}
		prepareGlowWaves(avatarMain);
	}

    /**
     * Writes 125 samples, at x = 0 to 2.48 in steps of 0.02, shared by the connecting and
     * reconnecting effects; the two differ only in color. Scale grows from 0 to 0.3 by x = 0.2,
     * holds until 0.4, then grows slowly while alpha fades from 0.6. At x = 2.48 the scale is 0.3
     * + 2.08/3 ≈ 0.99 and the alpha is 0.6 - 2.08 * 0.2857 ≈ 0.006.
     */
    private static void prepareGlowWaves(Voip2.AvatarMain avatarMain) {
        final int connectingColor = App.getInstance().getResources().getColor(2131558636);
        final int reconnectingColor = App.getInstance().getResources().getColor(2131558637);

        final Voip2.VisualEffectContext connecting = avatarMain._visualEffect[Types.VisualEffectTypes.kVisualEffectType_Connecting.get()];
        final Voip2.VisualEffectContext reconnecting = avatarMain._visualEffect[Types.VisualEffectTypes.kVisualEffectType_Reconnecting.get()];

        float x = 0f;
        final float step = 0.02f;
        for (int i = 0; i < 125; i++, x += step) {
            float s = 0.0f;
            float a = 0.0f;
            if (x <= 0.2f) {
                s = x * 1.5f;
                a = 0.6f;
            } else if (x <= 0.4) {
                s = 0.3f;
                a = 0.6f;
            } else {
                s = 0.3f + (x - 0.4f) * 0.33333334f;
                a = 0.6f - (x - 0.4f) * 0.2857143f;
            }

            connecting._geometry_animation_curve[i] = s;
            reconnecting._geometry_animation_curve[i] = s;
            // The curve's alpha replaces the top byte and the low 24 bits come from the resource
            // color. For example, a = 0.6 gives (int) 153, which is 0x99 in bits 24 to 31.
            connecting._color_bgra_animation_curve[i] = ((int) (a * 255) << 24) | (0x00ffffff & connectingColor);
            reconnecting._color_bgra_animation_curve[i] = ((int) (a * 255) << 24) | (0x00ffffff & reconnectingColor);
        }

        // Records how many curve entries were written above; it has to stay equal to the loop
        // count.
        connecting._animation_curve_len = 125;
        reconnecting._animation_curve_len = 125;
    }

    /**
     * Uses the four-way layout only when there is more than one peer and outgoing video is on; a
     * one-to-one call, or a group call without outgoing video, gets the single layout. Does
     * nothing until both a surface and a call exist.
     */
    public void updateLayout(final VoipCall call) {
		Logger.log("VoipUi.updateLayout call:{}, rendererSurface: {}", call, rendererSurface);
		if (rendererSurface == null || call == null) {
			Logger.log("VoipUi.updateLayout -- invalid state (call:{}, rendererSurface:{})", call, rendererSurface);
			return;
		}

		final Voip2 voip = App.getVoip().getVoipInterface();
		if (voip == null) {
			DebugUtils.logException(new NullPointerException("voip == null"));
			return;
		}


        final boolean videoOut = App.getVoip().getStreams().videoOut();
        final Types.LayoutType layout = ((call.getPeers().size() > 1) && videoOut)? Types.LayoutType.LayoutType_Four : Types.LayoutType.LayoutType_One;
        voip.WindowSetLayoutType(rendererSurface, layout);
	}

    /**
     * Maps the video and connected flags onto one of four WindowTheme values, then onto the
     * engine's enum. The lookup runs before the null-surface check, so an unmatched value throws
     * even when no surface is registered. With a surface, the cached caption goes out as the
     * contact's text avatar, passed through BitmapUtils.applyColorOverlay when the background is
     * white, and then the theme and the background are applied.
     */
    public void setWindowTheme(final IMContact contact, final boolean videoCall, final boolean connected) {
        Logger.log("VoipUi.setWindowTheme contact:{}, video: {}", contact, videoCall);

        final int themeTypeValue;
        if (videoCall) {
            if (connected) {
                themeTypeValue = WindowTheme.VideoConnected.get();
            } else {
                themeTypeValue = WindowTheme.VideoConnecting.get();
            }
        } else {
            if (connected) {
                themeTypeValue = WindowTheme.AudioConnected.get();
            } else {
                themeTypeValue = WindowTheme.AudioConnecting.get();
            }
        }
        final Types.WindowThemeType windowTheme = getWindowTheme(themeTypeValue);

        if (rendererSurface == null)
            return;

        // Displaying caption - name
        final Bitmap captionBM = callTitleBitmap;
        if (captionBM != null) {
            Bitmap scaledBM = isWhiteBackground() ? BitmapUtils.applyColorOverlay(captionBM) : captionBM;
            setAvatar(contact.getContactId(), scaledBM, Types.AvatarType.AvatarType_UserText);
        }
        Logger.log("VoipUi.setWindowTheme theme: {}, video: {}", windowTheme, videoCall);

        final Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            voip.WindowSetTheme(rendererSurface, windowTheme);
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }

        updateBackground();
	}

    /**
     * Linear search of the engine enum by numeric value, throwing a RuntimeException when nothing
     * matches; the WindowTheme values it receives are built from this same enum's constants.
     */
    private Types.WindowThemeType getWindowTheme(int themeTypeValue) {
        Types.WindowThemeType windowTheme = null;
        for (Types.WindowThemeType theme : Types.WindowThemeType.values()) {
            if (theme.get() == themeTypeValue) {
                windowTheme = theme;
                break;
            }
        }
        if (windowTheme == null) {
            throw new RuntimeException("wrong theme value!");
        }
        return windowTheme;
    }

    /**
     * Side modes use only the preview padding; other modes add the panel height while controls are
     * shown. For example, 16 px padding and a 56 px panel give 72 with controls and 16 without.
     * The margin goes in the third and sixth arguments, with zeros in the second and fourth.
     */
    public void adjustSurface(boolean controlsVisibility) {
        final int previewPadding = AndroidUtils.getDimensionPixelSize(PREVIEW_PADDING);
        final int previewMargin = windowMode.isSide() ? previewPadding : previewPadding + (controlsVisibility ? AndroidUtils.getDimensionPixelSize(PANEL_HEIGHT)
                : 0);

        Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            voip.WindowSetControlsStatus(rendererSurface, controlsVisibility, 0, previewMargin, 0,
                    previewMargin, PANELS_ANIMATION_DURATION, true);
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }
    }

    /**
     * Computes the mode on first use; later calls return the stored value until updateWindowMode
     * runs again.
     */
    public WindowMode getWindowMode() {
        if (windowMode == null) {
            updateWindowMode();
        }
        return windowMode;
    }

    public boolean isSwapped() {
        return swapped;
    }

    /**
     * White only when no video flows in either direction and selfie mode is off; any video stream,
     * or selfie mode, gives the black background.
     */
    public boolean isWhiteBackground() {
        final VoipStreams streams = App.getVoip().getStreams();
        return !streams.videoOut() && !streams.videoIn() && !streams.selfieMode();
    }

    /**
     * addSurface calls this with the streams' current connection state right after registering the
     * window.
     */
    public void onConnected(boolean connected) {
        Logger.log("VoipUi.onConnected connected:{}", connected);
        final Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            // avatar position codes of the native window
            voip.WindowSetAvatarPosition(rendererSurface, connected ? 18 : 9);
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }
    }

    /**
     * Makes peerId the primary video and flips swapped. With no video in or out, nothing reaches
     * the engine and the flag keeps its value; two effective calls flip it back.
     */
    public void swapSurfaces(final String peerId) {
        Logger.log("VoipUi.swapSurfaces(peerId: {})",peerId);
        final Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            final VoipStreams streams = App.getVoip().getStreams();
            if (streams.videoIn() || streams.videoOut()) {
                voip.WindowSetPrimary(rendererSurface, peerId);
                swapped = !swapped;
            }
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }
    }

    /**
     * Acts on the surface passed in, which need not be the stored rendererSurface.
     */
    public void switchAspectRatio(final SurfaceView surface, final String peerId) {
        final Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            voip.WindowSwitchAspectMode(surface, peerId);
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }
    }

    /**
     * Main avatars not in ARGB_8888 are first redrawn into that config, and they get a white
     * outline, an 8 dp offset and a size of 70; other avatar types get zeros. The same bitmap is
     * sent for each theme constant that comes before WindowTheme_Total in the enum's order.
     */
    public static void setAvatar(String peerId, final Bitmap avatar, final Types.AvatarType avatarType) {
        final boolean isAvatarMain = avatarType == Types.AvatarType.AvatarType_UserMain;

        final Bitmap validAvatar;
        if (isAvatarMain && avatar.getConfig() != Bitmap.Config.ARGB_8888) {
            validAvatar = convert(avatar, Bitmap.Config.ARGB_8888);
        } else {
            validAvatar = avatar;
        }

        final Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            final int outlineColor = isAvatarMain ? Color.WHITE : 0;
            final int offset = isAvatarMain ? AndroidUtils.dpToPx(8) : 0;
            final int size = isAvatarMain ? 70 : 0;
            for (Types.WindowThemeType themeType : Types.WindowThemeType.values()) {
                if (themeType.equals(Types.WindowThemeType.WindowTheme_Total)) {
                    break;
                }
                voip.WindowSetAvatar(peerId, validAvatar, avatarType, themeType, outlineColor, offset, size);
            }
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }
    }

    /**
     * Builds a 1x1 bitmap of the chosen color for the engine; it is called after surface and theme
     * changes so the background follows the current video state.
     */
    private void updateBackground() {
        final int color = isWhiteBackground() ? Color.WHITE : Color.BLACK;
        final Bitmap background = BitmapUtils.drawableToBitmap(new ColorDrawable(color), 1, 1);
        final Voip2 voip = App.getVoip().getVoipInterface();
        if (voip != null) {
            voip.WindowSetBackground(rendererSurface, background);
        } else {
            DebugUtils.logException(new NullPointerException("voip == null"));
        }
    }

	/**
	 * Filled by the caller and read by addSurface. The title size becomes each avatar's text box,
	 * the two status contexts feed the audio and video themes, and a non-null cameraFocusBitmap
	 * turns on the focus effect. The subtitle fields are not read in this class.
	 */
	public static class MeasureInfo {
        public int subtitleMaxWidth;

        public int subtitleMaxHeight;

        public int titleWidth;

        public int titleHeight;

		public Voip2.ChannelStatusContext statusImagesAudio = new Voip2.ChannelStatusContext();

        public Voip2.ChannelStatusContext statusImagesVideo = new Voip2.ChannelStatusContext();

        public Bitmap cameraFocusBitmap;
    }

    /**
     * Screen arrangement of the call controls; each constant returns layout resource ids for its
     * top, bottom and end panels. Only the two phone landscape modes report isSide as true, and
     * only PHONE_LAND_RIGHT reports rightHand. Both tablet modes return 0 for every layout.
     */
    public enum WindowMode {
        PHONE {
            @Override
            public final int getBottomControlsLayout() {
                return 2130903333;
            }

            @Override
            public final int getEndControlsLayout() {
                return 2130903337;
            }

            @Override
            public final int getTopControlsLayout() {
                return 2130903341;
            }
        },
        PHONE_LAND_RIGHT {
            @Override
            public final int getBottomControlsLayout() {
                return 2130903335;
            }

            @Override
            public final int getEndControlsLayout() {
                return 2130903339;
            }

            @Override
            public final int getTopControlsLayout() {
                return 2130903343;
            }

            @Override
            public final boolean isSide() {
                return true;
            }

            @Override
            public final boolean rightHand() {
                return true;
            }
        },
        PHONE_LAND_LEFT {
            @Override
            public final int getBottomControlsLayout() {
                return 2130903334;
            }

            @Override
            public final int getEndControlsLayout() {
                return 2130903338;
            }

            @Override
            public final int getTopControlsLayout() {
                return 2130903342;
            }

            @Override
            public final boolean isSide() {
                return true;
            }
        },
        TABLET {
            @Override
            public final int getBottomControlsLayout() {
                return 0;
            }

            @Override
            public final int getEndControlsLayout() {
                return 0;
            }

            @Override
            public final int getTopControlsLayout() {
                return 0;
            }
        },
        TABLET_LAND {
            @Override
            public final int getBottomControlsLayout() {
                return 0;
            }

            @Override
            public final int getEndControlsLayout() {
                return 0;
            }

            @Override
            public final int getTopControlsLayout() {
                return 0;
            }
        };

        public abstract int getBottomControlsLayout();

        public abstract int getEndControlsLayout();

        public abstract int getTopControlsLayout();

        public boolean isSide() {
            return false;
        }

        public boolean rightHand() {
            return false;
        }
    }

	/**
	 * Ties the audio or video, connecting or connected states to engine theme numbers; get()
	 * indexes the _avatarMain array, and getWindowTheme maps it back to the engine enum.
	 */
	private enum WindowTheme {
		AudioConnecting(Types.WindowThemeType.WindowTheme_One.get()), AudioConnected(Types.WindowThemeType.WindowTheme_Two.get()), VideoConnecting(
				Types.WindowThemeType.WindowTheme_Three.get()), VideoConnected(Types.WindowThemeType.WindowTheme_Four.get());

		private final int value;

		WindowTheme(int value) {
			this.value = value;
		}

		public final int get() {
			return value;
		}
	}

    /**
     * Starts the call screen unless a CallActivityBase that is not finishing is already on top.
     * With some top activity, CallActivity_ is opened directly; with none, the chat controller's
     * intent is started in a new task with the extra "start for" set to 2.
     */
    public static void openCall() {
        final Activity curActivity = App.getInstance().topActivity;
        if (curActivity == null || !(curActivity instanceof CallActivityBase) || curActivity.isFinishing()) {
            App.getInstance().startActivity(createCallIntent());
        }
    }

    private static Intent createCallIntent() {
        return App.getInstance().topActivity != null ? CallActivity_.intentBuilder(App.getInstance()).get()
                : ChatController.createIntent(App.getInstance(), null).putExtra("start for", 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Same pattern for an incoming call, checked against CallScreenActivity, with "start for" set
     * to 3 when no activity is on top.
     */
    public static void openIncomingCall() {
        final Activity curActivity = App.getInstance().topActivity;
        if (curActivity == null || !(curActivity instanceof CallScreenActivity) || curActivity.isFinishing()) {
            App.getInstance().startActivity(createIncallIntent());
        }
    }

    private static Intent createIncallIntent() {
        return App.getInstance().topActivity != null ? IncallActivity_.intentBuilder(App.getInstance()).get()
                : ChatController.createIntent(App.getInstance(), null).putExtra("start for", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Main thread only; rotation 90 or 270 counts as landscape. On phones, portrait gives PHONE,
     * 90 gives PHONE_LAND_RIGHT and 270 gives PHONE_LAND_LEFT. On tablets, landscape gives TABLET
     * and anything else gives TABLET_LAND. Returns true only when the mode changed, so the first
     * call, starting from null, returns true.
     */
    public boolean updateWindowMode() {
        TaskExecutor.checkMainThread();
        final WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);

        int rotation = wm.getDefaultDisplay().getRotation();
        final boolean landscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;

        WindowMode prev = windowMode;
        if (AndroidUtils.isTabletDevice(App.getInstance())) {
            windowMode = landscape ? WindowMode.TABLET : WindowMode.TABLET_LAND;
            if (windowMode == prev) {
                return false;
            }
        } else {
            if (!landscape) {
                windowMode = WindowMode.PHONE;
                if (windowMode == prev) {
                    return false;
                }
            } else {
                windowMode = rotation == Surface.ROTATION_90 ? WindowMode.PHONE_LAND_RIGHT : WindowMode.PHONE_LAND_LEFT;
                if (windowMode == prev) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike openIncomingCall, this always starts the incoming screen in a new task, with the
     * contact and the video flag attached by PopupRequests.
     */
    public static void showIncomingCall(IMContact contact, boolean isVideo) {
        final Intent incallIntent = IncallActivity_.intentBuilder(App.getInstance()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
        PopupRequests.putExtras(incallIntent, contact, isVideo);
        App.getInstance().startActivity(incallIntent);
    }

    /**
     * Draws the source into a new bitmap of the same size in the requested config, leaving the
     * source itself untouched.
     */
    private static Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return convertedBitmap;
    }

    /**
     * Returns an area in square pixels. With no surface, it gives the cached value or, if there is
     * none, AVATAR_SIZE squared. With a surface, the first non-zero result is cached. For example,
     * a 1080x1920 surface gives (int)(2073600 * 0.0477) = 98910.
     */
    public static int getPreviewSize(SurfaceView rendererSurface) {
        if (rendererSurface == null) {
            final int avatarSize = AndroidUtils.getDimensionPixelSize(AVATAR_SIZE);
            return PREVIEW_SIZE == -1 ? avatarSize * avatarSize : PREVIEW_SIZE;
        }

        if (PREVIEW_SIZE == -1) {
            // preview area is a fixed share of the surface area
            PREVIEW_SIZE = (int)(rendererSurface.getWidth() * rendererSurface.getHeight() * 0.0477);
            if (PREVIEW_SIZE == 0) {
                // surface not measured yet, compute again next time
                PREVIEW_SIZE = -1;
                final int avatarSize = AndroidUtils.getDimensionPixelSize(AVATAR_SIZE);
                return avatarSize * avatarSize;
            }
        }

        return PREVIEW_SIZE;
    }

    /**
     * A duration of at least MIN_STAT_CALL_DURATION records call_10s. Only durations above 20000
     * raise the stored callCount, and the 3rd, 10th and 20th such call report the contact to
     * CallCountController. A duration from 10000 to 20000 records the statistic but leaves the
     * count alone.
     */
    public static void callEndedSuccessfullyIntent() {
        long duration = App.getVoip().getCallDuration();
        if (duration >= MIN_STAT_CALL_DURATION) {
            Statistics.calls.call_10s();
        }

        CallCountController callCountController = AppComponents.callCountController;
        IMContact contact = App.getVoip().getCall().getContact();
        if (duration > 20000 ) {
            // getOr(0) covers a missing key, so the first qualifying call stores 1.
            int callCount = callCountController.preferences.intField("callCount", 0).getOr(0).intValue() + 1;
            SharedPreferencesCompat.apply(callCountController.preferences.edit().intField("callCount").put(callCount).editor);
            switch (callCount) {
                case 3:
                case 10:
                case 20:
                    CallCountController.onCallCountReached(contact.getContactId());
                    break;
            }
        }
    }

    /**
     * Lower bound for the call_10s statistic, checked with >=, while the count threshold in the
     * same method uses > 20000.
     */
    private static final int MIN_STAT_CALL_DURATION = 10000;
}
