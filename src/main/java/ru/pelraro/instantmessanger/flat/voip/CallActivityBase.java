/*
 * Runs the screen of the active call, and leaves at once when there is no call. On each resume it
 * attaches a call listener, registers its render surface with VoipUi and points the camera preview
 * at its preview container; onPause undoes all three. Button taps go to App.getVoip, and
 * updateButtons then shows the results. CallListener events refresh the layout, the theme and the
 * buttons. Runnables posted on one handler hide the controls and the system bars, and taps reach
 * the gesture detector through the surface's touch listener.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyrevia.mobile.controller.call.CallController;
import com.cyrevia.mobile.masks.MaskController;

import org.webrtc.videoengine.RenderView;
import org.webrtc.videoengine.VideoCapture;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.voip.Voip;
import ru.pelraro.voip.VoipCall;
import ru.pelraro.voip.VoipData;
import ru.pelraro.voip.VoipUi;
import ru.pelraro.voip2.Types;

/**
 * In-call screen: the call's render surface with the camera preview and the call controls (hang
 * up, mute, speaker, camera, camera switch, minimize). The controls hide after a while and come
 * back on a tap; a tap on the preview swaps it with the peer's picture.
 */
public abstract class CallActivityBase extends ChatActivity {
    /**
     * Milliseconds given to postDelayed: shown controls hide 5 s after the last call to
     * setControlsVisible(true).
     */
    private static final long CONTROLS_TIMEOUT = 5000;

    /**
     * None of the view fields is assigned in this class, so every use tests for null first.
     */
    View buttonContainer;
    View controlsContainer;
    View cancelButton;
    ImageView cameraSwitch;
    ViewGroup previewContainer;
    View muteButton;
    View speakerButton;
    View buttonsLayout;
    ViewGroup contentRoot;
    View minimizeButton;
    View cameraButton;
    MaskController maskController;
    CallController callController;

    /**
     * Built while the activity is constructed on the UI thread, so runnables posted here run on
     * that thread; onPause removes the pending ones.
     */
    final Handler handler = new Handler();
    /**
     * Package-visible so SystemUiListener can post it again when the bars come back.
     */
    final Runnable hideUiRunnable = () -> ActivityUtils.hideSystemUi(this);
    GestureDetector gestureDetector;
    private final Runnable hideControlsRunnable = () -> setControlsVisible(false);
    private final CallListener listener = new CallListener();
    /**
     * Made on the first resume and kept afterwards; only its registration with VoipUi is undone on
     * pause and redone on resume.
     */
    private RenderView surface;
    /**
     * Holds the last value given to setControlsVisible, which TapListener inverts.
     */
    private boolean controlsVisible = true;

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen can be started or recreated after the call is gone; finishing before
        // setContentView leaves nothing set up.
        if (isFinishing() || App.getVoip().getCall() == null) {
            finish();
            return;
        }
        // These flags keep the screen on, show the window over the lock screen and turn the
        // display on.
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flags);
        setContentView(R.layout.voip_call);
        // Made here, before onResume creates the surface whose touch listener reads it.
        gestureDetector = new GestureDetector(this, new TapListener());
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
        View title = findViewById(R.id.title);
        if (title instanceof SimpleTextView) {
            ((SimpleTextView) title).sizeListener = new TitleSizeListener(this);
        }
        final Voip voip = App.getVoip();
        // Mute and speaker mark their buttons with the new state that the toggle returns. Minimize
        // only finishes the screen and does not drop the call.
        onClick(cancelButton, v -> hangUp());
        onClick(muteButton, v -> v.setSelected(voip.toggleMicrophone()));
        onClick(speakerButton, v -> v.setSelected(voip.toggleSpeaker()));
        onClick(cameraButton, v -> toggleCamera());
        onClick(cameraSwitch, v -> voip.swapCamera());
        onClick(minimizeButton, v -> finish());
    }

    /**
     * A null view is skipped instead of throwing.
     */
    private static void onClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again because the call can end while the screen is paused.
        if (isFinishing() || App.getVoip().getCall() == null) {
            finish();
            return;
        }
        // Paired with detachListener in onPause, so call events reach the screen only while it is
        // resumed.
        App.getVoip().attachListener(listener);
        VoipUi.get().updateWindowMode();
        if (surface == null) {
            surface = new RenderView(this);
            surface.setOnTouchListener(new SurfaceTouchListener(this));
            // Index 0 puts the surface first among the root's children, so it is drawn behind the
            // controls.
            contentRoot.addView(surface, 0);
        }
        // Registered on every resume because onPause removes it.
        VoipUi.get().addSurface(surface, new VoipUi.MeasureInfo());
        updateTheme();
        // onPause passes null here, so the preview sits in this container only while the screen is
        // resumed.
        VideoCapture.Get().SetParentFrameForCameraSurface(true, previewContainer);
        // The incoming screen's pause turned video out off, and a preview surface left behind
        // stopped the capture: video out that is on is started again into this preview.
        if (App.getVoip().getStreams().videoOut()) {
            App.getVoip().enableVideoOut(true);
        }
        ActivityUtils.hideSystemUi(this);
        updateButtons();
        // Showing the controls also arms the 5 s hide timer.
        setControlsVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getVoip().detachListener(listener);
        // Pending hides are dropped so nothing changes the views while the screen is paused.
        handler.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(hideUiRunnable);
        VideoCapture.Get().SetParentFrameForCameraSurface(true, null);
        if (surface != null) {
            VoipUi.get().removeSurface(surface);
        }
    }

    /**
     * The preview counts as shown whenever outgoing video is on.
     */
    public boolean isShowingPreview() {
        return App.getVoip().getStreams().videoOut();
    }

    public boolean isMicMuted() {
        return App.getVoip().isMicrophoneMuted();
    }

    public int getDefaultStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    public boolean isAudioOnly() {
        return !App.getVoip().getStreams().isVideo();
    }

    void onTextResized() {
        VoipUi.get().updateTitles(contentRoot);
        updateTheme();
    }

    /**
     * Ends every call, not only the one shown, before closing.
     */
    private void hangUp() {
        App.getVoip().dropAllCalls();
        finish();
    }

    private void toggleCamera() {
        Voip voip = App.getVoip();
        // Inverts the outgoing video state and records the user's choice before applying it. For
        // example, with video out on, on is false: the choice is stored as off, capture stops, and
        // updateButtons then hides the camera switch.
        boolean on = !voip.getStreams().videoOut();
        voip.getStreams().setUserEnabledVideo(on);
        voip.enableVideoOut(on);
        VoipUi.get().updateLayout(voip.getCall());
        updateTheme();
        updateButtons();
    }

    private void updateTheme() {
        VoipCall call = App.getVoip().getCall();
        if (call != null) {
            VoipUi.get().setWindowTheme(call.getContact(), App.getVoip().getStreams().isVideo(), App.getVoip().getStreams().isConnected());
        }
    }

    void updateButtons() {
        Voip voip = App.getVoip();
        if (muteButton != null) {
            muteButton.setSelected(voip.isMicrophoneMuted());
        }
        if (speakerButton != null) {
            speakerButton.setSelected(voip.isLoudspeakerOn());
        }
        if (cameraButton != null) {
            cameraButton.setSelected(voip.getStreams().videoOut());
        }
        if (cameraSwitch != null) {
            // The switch shows only when outgoing video is on and there is more than one camera;
            // with one camera, or with video off, it is GONE.
            cameraSwitch.setVisibility(voip.getStreams().videoOut() && voip.getCameraCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every call cancels the pending hide, and only showing arms a new one, so each show restarts
     * the 5 s countdown.
     */
    void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (controlsContainer != null) {
            controlsContainer.setVisibility(visibility);
        }
        if (buttonContainer != null) {
            buttonContainer.setVisibility(visibility);
        }
        // VoipUi gets the new visibility on every change, whether the controls are shown or
        // hidden.
        VoipUi.get().adjustSurface(visible);
        handler.removeCallbacks(hideControlsRunnable);
        if (visible) {
            handler.postDelayed(hideControlsRunnable, CONTROLS_TIMEOUT);
        }
    }

    /** A tap on the picture shows or hides the controls. */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event. Without it the touch listener would not
            // consume the gesture, and the single tap would never be confirmed.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed single taps arrive only after the double-tap interval, so the controls
            // toggle with that delay.
            setControlsVisible(!controlsVisible);
            return true;
        }
    }

    /** Follows the call: closes the screen when it ends and keeps the picture and buttons current. */
    private class CallListener extends VoipData.SimpleCallStateListener {
        @Override
        public String getTag() {
            return "CallActivity";
        }

        @Override
        public void callEnded() {
            // The isFinishing test stops a repeated end from finishing twice and sending the end
            // intent again.
            if (!isFinishing()) {
                finish();
                VoipUi.callEndedSuccessfullyIntent();
            }
        }

        @Override
        public void connectionEstablished(boolean connected) {
            VoipUi.get().onConnected(connected);
            updateTheme();
        }

        @Override
        public void renderClicked(String contact, boolean captureRender, Types.MouseTap tapType) {
            // Only taps on the capture render swap the pictures. The swap is posted to the
            // handler, so it runs on the UI thread whichever thread reports the tap.
            if (captureRender) {
                handler.post(new PreviewTapAction(CallActivityBase.this));
            }
        }

        @Override
        public void mediaStreamChanged(boolean incoming, boolean audio, boolean enabled) {
            // A stream that starts or stops changes which pictures are shown, so the layout is
            // rebuilt for the current call and the theme is updated.
            VoipUi.get().updateLayout(App.getVoip().getCall());
            updateTheme();
        }

        @Override
        public void onPeerJoined() {
            VoipUi.get().updateLayout(App.getVoip().getCall());
        }

        @Override
        public void onLoudspeakerEnabled(boolean on) {
            updateButtons();
        }

        @Override
        public void deviceStarted(boolean camera) {
            updateButtons();
        }

        @Override
        public void outVideoDisabledDueToBandwidth() {
            updateButtons();
        }
    }

    /**
     * Schedules hiding the system bars again once they show.
     */
    static final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
        /**
         * The class is static, so it holds the activity in a field of its own.
         */
        final CallActivityBase outer;

        SystemUiListener(CallActivityBase activity) {
            outer = activity;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Once the fullscreen flag is cleared and the system bars show, hiding is scheduled again
            // after 3000 ms.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                outer.handler.postDelayed(outer.hideUiRunnable, 3000);
            }
        }
    }

    /**
     * Hands the render surface's touches to the gesture detector.
     */
    static final class SurfaceTouchListener implements View.OnTouchListener {
        final CallActivityBase outer;

        SurfaceTouchListener(CallActivityBase activity) {
            outer = activity;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            // Every touch goes to the gesture detector, whose result decides whether the event is
            // consumed.
            return outer.gestureDetector.onTouchEvent(motionEvent);
        }
    }

    /**
     * Tells the activity when the title text changes size.
     */
    static final class TitleSizeListener implements SimpleTextView.SizeListener {
        final CallActivityBase outer;

        TitleSizeListener(CallActivityBase activity) {
            outer = activity;
        }

        @Override
        public void onResized() {
            // Forwards size changes of the text view to the activity.
            outer.onTextResized();
        }
    }

    /**
     * Swaps the preview with the peer's picture after a tap on the preview.
     */
    static final class PreviewTapAction implements Runnable {
        final CallActivityBase activity;

        PreviewTapAction(CallActivityBase activityParam) {
            activity = activityParam;
        }

        @Override
        public final void run() {
            // Switches the video surfaces, with "@preview" passed as the swap argument, before the
            // buttons are updated.
            VoipUi.get().swapSurfaces("@preview");
            // The buttons are refreshed after the swap so they match the new arrangement.
            activity.updateButtons();
        }
    }
}
