/*
 * Shows the screen for an incoming voice or video call. It resolves the caller from the launching
 * intent, asks for microphone and camera permissions, keeps the screen awake over the lock screen,
 * and lets the user accept, decline or hang up through the voip service from App.getVoip(). On
 * resume it creates a render surface and starts two TextViewCapture runs, one for the caller name
 * and one for a status string. When both have reported, the callback stores the bitmaps and sizes
 * in a VoipUi.MeasureInfo, attaches the surface to VoipUi and starts avatar loading. A call-state
 * listener is attached on resume and focus gain, and detached on pause, focus loss and destroy, so
 * an ended call closes the screen.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevia.mobile.masks.MaskController;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.SupposeUiThread;
import org.webrtc.videoengine.RenderView;
import org.webrtc.videoengine.VideoCapture;

import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.permissions.PermissionType;
import ru.pelraro.permissions.PermissionUtils;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.NoProfileException;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.RotationHelper;
import ru.pelraro.voip.VoipData;
import ru.pelraro.voip.VoipUi;

@SuppressLint({"RtlHardcoded"})
public class CallScreenActivity extends ChatActivity implements AvatarLoader.AvatarCallback
{
  // Posts hideSystemUiRunnable on the thread that created the activity; onDestroy removes any
  // pending post.
  private final Handler handler = new Handler();
  // True once the current videoSurface has been handed to VoipUi.addSurface. releaseVideoSurface
  // resets it, so the next surface is added again.
  private boolean surfaceAttached;
  View bottomPanel;
  private final Runnable hideSystemUiRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      ActivityUtils.hideSystemUi(CallScreenActivity.this);
    }
  };
  ImageView avatarView;
  ImageView secondaryAvatarView;
  View videoPanel;
  ViewGroup cameraParent;
  // Stays -1 until onCustomCreate reads the id for the contact; shouldFinish asks the voip service
  // for a finish reason under this id.
  private long callId = -1L;
  TextView subtitleView;
  ViewGroup containerLayout;
  private boolean videoCall;
  TextView titleView;
  MaskController maskController;
  View overlayView;
  ViewGroup surfaceContainer;
  private IMContact contact;
  // Set when a volume key silenced the ringing. onDestroy then calls muteIncomingCallNotification
  // again, with false where the volume-key call passed true.
  private boolean muteRequested;
  // Attached and detached in step with the screen's lifecycle. The isFinishing check makes a call
  // end close the screen only once, even if the event arrives again after finish has begun.
  private final VoipData.CallStateListener callStateListener = new VoipData.SimpleCallStateListener()
  {
    @Override
    public final String getTag() {
      return "IncallActivity";
    }

    @Override
    public final void callEnded() {
      if (!CallScreenActivity.this.isFinishing()) {
        CallScreenActivity.this.finish();

        VoipUi.callEndedSuccessfullyIntent();
      }
    }

    @Override
    public final void outVideoDisabledDueToBandwidth() {
    }
  };
  // Posted 50 ms late by scheduleCameraEnable and cancelled in onPause; it checks videoCall again
  // when it runs.
  private final Runnable enableSelfieRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      if (CallScreenActivity.this.videoCall) {
        Logger.log("IncallActivity.enableCameraProc enableSelfieVideoForIncomingCall");
        App.getVoip().enableSelfieVideoForIncomingCall(true);
      }
    }
  };
  private RotationHelper rotationHelper;
  private boolean conference;
  // Receives the results of both capture runs started by startVideo, which arrive separately. Each
  // run adds to the shared measureInfo, and the two flags record which runs have reported.
  private final TextViewCapture.MeasureCallback captureCallback = new TextViewCapture.MeasureCallback()
  {
    boolean subtitleMeasured;
    boolean titleMeasured;
    VoipUi.MeasureInfo measureInfo;

    @Override
    public final void onMeasured(TextView view, List<TextViewCapture.CapturedText> capturedTexts)
    {
      // Created by whichever run reports first and cleared once both have reported, so the next
      // pair of runs fills a fresh object.
      if (measureInfo == null) {
        measureInfo = new VoipUi.MeasureInfo();
      }

      for (TextViewCapture.CapturedText capturedText: capturedTexts) {
        // A missing bitmap is reported and its entry skipped, so that view's flag stays unset and
        // this call cannot complete the pair.
        if (capturedText.bitmap == null) {
          DebugUtils.report(new RuntimeException("Failed to textViewCaptureComplete bitmap!"));
        } else {
          Bitmap originalBitmap = capturedText.bitmap;
          // The audio status image gets a colour overlay while the video one keeps the captured
          // pixels; conference calls fill the _conf slots instead.
          Bitmap overlaidBitmap = BitmapUtils.applyColorOverlay(capturedText.bitmap);
          if (view == subtitleView) {
            subtitleMeasured = true;
            if (conference) {
              measureInfo.statusImagesAudio._confInviting = overlaidBitmap;
              measureInfo.statusImagesVideo._confInviting = originalBitmap;
            } else {
              measureInfo.statusImagesAudio._inviting = overlaidBitmap;
              measureInfo.statusImagesVideo._inviting = originalBitmap;
            }
            measureInfo.subtitleMaxWidth = capturedText.width;
            measureInfo.subtitleMaxHeight = capturedText.height;
          } else if (view == titleView) {
            // The title run keeps only its size; no title bitmap is stored in measureInfo.
            measureInfo.titleWidth = capturedText.width;
            measureInfo.titleHeight = capturedText.height;

            VoipUi.get().updateTitles(titleView);
            titleMeasured = true;
          }
        }
      }
      // Attach the video surface once both the title and the subtitle have been measured
      if ((subtitleMeasured) && (titleMeasured)) {
        // Guarded so repeated resumes with the same surface do not add it to VoipUi twice, while
        // the theme and avatar are refreshed on every completed pair.
        if (!surfaceAttached) {
          VoipUi.get().addSurface(videoSurface, measureInfo);
          VoipUi.get().adjustSurface(true);
          surfaceAttached = true;
        }
        VoipUi.get().setWindowTheme(contact, videoCall, false);

        AvatarLoader.create(contact, CallScreenActivity.this,CallScreenActivity.this);

        // Clearing this state lets a later startVideo call begin a new pair of measurements.
        measureInfo = null;
        subtitleMeasured = false;
        titleMeasured = false;
      }
    }
  };

  public CallScreenActivity()
  {
  }

  ViewGroup avatarHolder;
  ViewGroup previewHolder;
  ImageView videoAcceptButton;
  ImageView declineButton;
  TextView maskEnabledView;
  View acceptContainer;
  View messageContainer;
  ViewGroup flipper;
  View callingLayout;

  @Override
  public View findViewById(int id)
  {
    return super.findViewById(id);
  }

  // Binds the views this screen works with to the ones of the current layout.
  void setupButtons()
  {
    // The avatar holder hosts the render surface, and the preview holder becomes the camera
    // preview parent in onResume.
    surfaceContainer = avatarHolder;
    cameraParent = previewHolder;
    subtitleView = (TextView) findViewById(ru.pelraro.instantmessanger.R.id.subtitle);
    if (rotationHelper == null)
      initRotationHelper();
    // Both the button and the contact may be null here. The button shows only for a video invite
    // when the voip service reports in/out video support for the contact.
    if (videoAcceptButton != null && contact != null)
      videoAcceptButton.setVisibility(videoCall && App.getVoip().inOutVideoSuppported(contact) ? View.VISIBLE : View.GONE);
    if (maskEnabledView != null)
      maskEnabledView.setVisibility(maskController != null && maskController.engineReady ? View.VISIBLE : View.GONE);
  }

  // A tap on the flipper switches between the front and the back camera.
  void initFlipListener()
  {
    if (flipper != null)
      flipper.setOnClickListener(v -> App.getVoip().swapCamera());
  }

  void declineCall()
  {
    hangUp();
  }

  void setupRenderer(boolean video)
  {
    startVideo(video);
  }

  void stopRenderer()
  {
    releaseVideoSurface();
  }

  void enableCamera()
  {
    scheduleCameraEnable();
  }

  void updateUserNameSize(TextView title)
  {
    configureTitleView(title);
  }

  // The screen should close when no contact was resolved, when the voip service has a finish
  // reason for callId, or when there is neither an active call nor one waiting for an answer.
  private boolean shouldFinish()
  {
    boolean noCall = (!App.getVoip().hasCall()) && (!App.getVoip().hasWaitingForAnswer());

    return (contact == null) || (App.getVoip().getFinishReason(callId) != null) || (noCall);
  }

  // Reads the profile from the intent extras and looks up contact_id in it, also setting the
  // contact field. A missing profile or unknown contact calls finish, and null is returned.
  private IMContact resolveContact() {
    ICQProfile profile;
    try {
      App.getAppState();
      profile = PopupRequests.getProfileFromExtras(getIntent().getExtras());
    } catch (NoProfileException exception) {
      DebugUtils.report(exception);
      finish();
      return null;
    }

    String contactId = getIntent().getStringExtra("contact_id");
    contact = profile.findContact(contactId);
    if(contact == null) {
      Logger.log("Invalid contact passed to IncallActivity: {}", contactId);
      finish();
    }
    return contact;
  }

  @Override
  @SupposeUiThread
  public void onCustomCreate(Bundle savedInstanceState) {
    super.onCustomCreate(savedInstanceState);
    // These flags keep the screen on and show the activity over the keyguard, so a call can be
    // answered on a locked device.
    int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    getWindow().setFlags(flags, flags);

    // Read before the permission checks below, which ask for the camera only on a video invite.
    videoCall = getIntent().getBooleanExtra("invite_video", false);
    contact = resolveContact();

    // When no contact was found, finish has already been requested and no layout is set.
    if (contact != null) {
      if (!PermissionUtils.hasPermission("android.permission.RECORD_AUDIO")) {
        requestPermission(PermissionType.INCOMING_CALL_AUDIO, "android.permission.RECORD_AUDIO");
      }
      if ((videoCall) && (!PermissionUtils.hasPermission("android.permission.CAMERA"))) {
        requestPermission(PermissionType.INCOMING_CALL_VIDEO, "android.permission.CAMERA");
      }

      // Taken once here; shouldFinish checks for a finish reason under this id.
      callId = App.getVoip().getCallId(contact);

      Logger.log("IncallActivity.onCustomCreate: contact: {}, video: {}", contact, Boolean.valueOf(videoCall));
      setContentView(AndroidUtils.isTabletDevice(this) ? 2130903347 : 2130903344);

      ActivityUtils.applyTheme(this, 2131690236);
      ActivityUtils.hideSystemUi(this);

      getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
      {
        // When SYSTEM_UI_FLAG_FULLSCREEN is cleared the bars are visible, and they are hidden
        // again after 3000 ms.
        public final void onSystemUiVisibilityChange(int visibility)
        {
          // Hide the system bars again a while after they were shown
          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            handler.postDelayed(hideSystemUiRunnable, 3000L);
        }
      });
      // Makes sure the front camera is selected when the screen opens.
      if (!App.getVoip().isFrontCamera())
        App.getVoip().swapCamera();
    }
  }

  @Override
  public final boolean isShowingPreview()
  {
    return false;
  }

  @Override
  public final boolean isMicMuted()
  {
    return false;
  }

  @Override
  public final int getDefaultStreamType()
  {
    return AudioManager.STREAM_VOICE_CALL;
  }

  @Override
  public final boolean isAudioOnly()
  {
    return false;
  }

  @Override
  public final void onAvatarReady(Bitmap round)
  {
  }

  // Video is accepted only if the contact has voip capabilities with video support and
  // disableVideo is false. For example, disableVideo=false with a video-capable contact accepts
  // with video. The screen then closes with no transition animation.
  final void acceptCall(boolean disableVideo)
  {
    boolean videoSupported = (contact.hasVoipCapabilities()) && (contact.voipGetVideoSupported());
    App.getVoip().acceptCall((videoSupported) && (!disableVideo));
    finish();
    overridePendingTransition(0, 0);
  }

  @SupposeUiThread
  void initRotationHelper()
  {
    // On phones the helper is enabled in onResume and disabled in onPause. A rotation recreates
    // the activity, so the screen is built again for the new orientation.
    rotationHelper = new RotationHelper(this)
    {
      @Override
      protected final void onRotationChanged()
      {
        CallScreenActivity.this.recreate();
      }
    };
  }

  @SupposeUiThread
  void updateLayout()
  {
    // The window mode is refreshed first because the side-mode check below depends on it.
    VoipUi.get().updateWindowMode();
    if (videoCall) {
      videoPanel.setVisibility(View.VISIBLE);
    } else {
      // Without video, the avatar takes the size of the hidden video panel and is centred without
      // scaling.
      videoPanel.setVisibility(View.GONE);
      avatarView.setBackgroundResource(2130838222);
      avatarView.getLayoutParams().width = videoPanel.getLayoutParams().width;
      avatarView.getLayoutParams().height = videoPanel.getLayoutParams().height;
      avatarView.setScaleType(ImageView.ScaleType.CENTER);
    }

    if (bottomPanel != null) {
      // The bottom panel is visible only in portrait during a video call.
      bottomPanel.setVisibility((AndroidUtils.isLandscape(getResources())) ? View.GONE : (videoCall) ? View.VISIBLE : View.GONE);
    }
    if (!videoCall) {
      // The layout's overlay view is used when it exists; otherwise the avatar itself is moved.
      View overlay = overlayView != null ? overlayView: avatarView;
      FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams)overlay.getLayoutParams();
      VoipUi.WindowMode windowMode = VoipUi.get().getWindowMode();

      int margin = AndroidUtils.getDimensionPixelSize(2131296592);
      // Side mode pins the overlay to the top with the margin and gives the secondary avatar the
      // same bottom margin. Other modes move it to the right at a square size from one dimension.
      if (windowMode.isSide())
      {
        overlayParams.gravity = Gravity.TOP;
        overlayParams.topMargin = margin;
        ((FrameLayout.LayoutParams)secondaryAvatarView.getLayoutParams()).bottomMargin = margin;
      } else {
        int size = AndroidUtils.getDimensionPixelSize(2131296594);
        overlayParams.gravity = Gravity.RIGHT;
        overlayParams.rightMargin = margin;
        overlayParams.width = size;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)avatarView.getLayoutParams();
        params.topMargin = 0;
        avatarView.setPadding(0, 0, 0, 0);
        params.height = size;
        params.width = size;
      }
      overlay.setLayoutParams(overlayParams);
    }
  }

  // Finishes first, then asks the voip service to drop the call with this contact; onBackPressed
  // and declineCall both come through here.
  final void hangUp() {
    finish();
    App.getVoip().dropCall(contact);
  }

  @SupposeUiThread
  void releaseVideoSurface() {
    if (videoSurface == null) {
      return;
    }
    VoipUi.get().removeSurface(videoSurface);
    surfaceContainer.removeAllViews();
    videoSurface = null;
    surfaceAttached = false;
  }

  @SupposeUiThread
  void scheduleCameraEnable() {
    if (!videoCall) {
      return;
    }
    TaskExecutor.postDelayed(enableSelfieRunnable, 50L);
  }

  private SurfaceView videoSurface;
  @SupposeUiThread
  void startVideo(boolean enableVideoOut) {
    // A RenderView is built only when none exists, so after releaseVideoSurface a new one takes
    // its place.
    if (videoSurface == null) {
      videoSurface = new RenderView(this);
      if (surfaceContainer.indexOfChild(this.videoSurface) < 0) {
        surfaceContainer.addView(videoSurface);
      }
    }

    // More than one participant marks a conference, and the first entry becomes the title text.
    List conferenceParticipants = App.getVoip().getConferenceParticipants(contact.getContactId(), contact.getDisplayName());
    conference = (conferenceParticipants.size() > 1);
    configureTitleView(titleView);
    titleView.setText((CharSequence)conferenceParticipants.get(0));

    // The subtitle resource depends on two things, conference and outgoing video, giving four
    // possible strings.
    int stringId;
    if (conference) {
      if (enableVideoOut)
        stringId = 2131231450;
      else
        stringId = 2131231449;
    }
    else if (enableVideoOut)
      stringId = 2131231451;
    else {
      stringId = 2131231448;
    }
    // Two captures run side by side, one per view, and both report to captureCallback. The title
    // capture measures the contact's display name.
    new TextViewCapture(captureCallback, this).measureStrings(titleView, Collections.singletonList(contact.getDisplayName()));
    new TextViewCapture(captureCallback, this).measureResources(subtitleView, Collections.singletonList(stringId));
  }

  @SupposeUiThread
  void configureTitleView(TextView titleView) {
    // Applied before measuring so the captured size matches a single-line title with its final
    // margins.
    titleView.setMaxLines(1);
    titleView.setSingleLine(true);
    int iconWidth = AndroidUtils.getDimensionPixelSize(2131296588);
    int iconPadding = AndroidUtils.getDimensionPixelSize(2131296589);
    int right = AndroidUtils.getDimensionPixelSize(2131296604);
    if (VoipUi.get().getWindowMode().isSide())
      right += AndroidUtils.getDimensionPixelSize(2131296591)
              + AndroidUtils.getDimensionPixelSize(2131296608);
    // The left margin leaves room for the icon and its padding, and side mode widens the right
    // margin.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(iconWidth + iconPadding, 0, right, 0);
    titleView.setLayoutParams(params);
    titleView.setGravity(Gravity.LEFT);
  }

  @Override
  @SupposeUiThread
  public void onBackPressed() {
    // Drops the call before the default back handling finishes the activity.
    hangUp();
    super.onBackPressed();
  }

  @Override
  @SupposeUiThread
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the listener and any pending system-bar hide stops either from touching the
    // destroyed activity.
    App.getVoip().detachListener(callStateListener);
    handler.removeCallbacks(hideSystemUiRunnable);
    // Undoes the volume-key silencing only if it happened on this screen.
    if ((contact != null) && (muteRequested)) {
      App.getVoip().muteIncomingCallNotification(null, false, true, false);
    }
    releaseVideoSurface();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Volume keys silence the incoming call notification
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
      App.getVoip().muteIncomingCallNotification(null, true, true, false);
      muteRequested = true;
      // Returning true consumes the key event instead of passing it to the default handling.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  @SupposeUiThread
  protected void onPause()
  {
    super.onPause();
    App.getVoip().detachListener(callStateListener);
    // The rotation helper runs only on phones, matching onResume.
    if (!AndroidUtils.isTabletDevice(this)) {
      rotationHelper.disable();
    }
    TaskExecutor.cancel(enableSelfieRunnable);
    // Stops selfie video and clears the preview parent, so the camera surface is not left attached
    // to the paused screen.
    App.getVoip().enableSelfieVideoForIncomingCall(false);
    VideoCapture.Get().SetParentFrameForCameraSurface(true, null);
  }

  @Override
  @SupposeUiThread
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only a granted camera permission matters; it schedules the camera enable once and stops
    // scanning.
    int i = 0;
    for (String permission : permissions) {
      // grantResults runs parallel to permissions.
      if ((grantResults[i] == PackageManager.PERMISSION_GRANTED) && ("android.permission.CAMERA".equalsIgnoreCase(permission))) {
        scheduleCameraEnable();
        break;
      }
      i++;
    }
  }

  @Override
  @SupposeUiThread
  protected void onResume()
  {
    super.onResume();
    // Video is started only when the incoming stream carries video and the contact supports in/out
    // video; otherwise the audio subtitle is chosen.
    boolean isStartAudioCall = (!App.getVoip().getStreams().videoIn()) || (!App.getVoip().inOutVideoSuppported(contact));
    startVideo(!isStartAudioCall);
    // The call may have ended while the screen was away, so this check runs before the listener is
    // attached.
    if (shouldFinish()) {
      finish();
      return;
    }
    App.getVoip().attachListener(callStateListener);
    if (!AndroidUtils.isTabletDevice(this)) {
      rotationHelper.enable();
    }
    // The preview parent is set before the delayed camera enable runs.
    VideoCapture.Get().SetParentFrameForCameraSurface(true, cameraParent);
    scheduleCameraEnable();
  }

  @Override
  @SupposeUiThread
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // On focus gain the call is checked again and, if it is still live, the listener is attached
    // again.
    if (hasFocus) {
      if (shouldFinish()) {
        finish();
      } else {
        App.getVoip().attachListener(callStateListener);
      }
    }
    else App.getVoip().detachListener(callStateListener);
  }
}
