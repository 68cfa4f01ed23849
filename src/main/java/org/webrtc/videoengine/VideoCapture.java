/*
 * Drives an Android camera preview as a process-wide singleton and hands each preview frame, with
 * a rotation angle and a photo flag, to native code through ProvideCameraFrame. StartCapture
 * records the requested size and rate; if the camera surface does not exist yet it defers, and
 * surfaceReady later repeats the start. Otherwise it opens the camera, applies parameters, queues
 * preview buffers and starts the preview. Frames then arrive in onPreviewFrame, which returns each
 * pre-allocated buffer to the camera after delivery. A HandlerThread runs the delayed photo,
 * torch-off and point-of-interest tasks, and StopCapture removes them, releases the camera and
 * quits that thread. _cameraLock guards camera access, and _previewBufferLock orders the started
 * flag against frame delivery.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class VideoCapture
  implements Camera.PreviewCallback, CaptureDeviceConfig.DeviceListener, SurfaceEventsHandler.SurfaceEventsCallback
{
  /**
   * Of the flash constants, only FLASH_MODE_ON changes behaviour; SetFlashMode treats
   * FLASH_MODE_AUTO the same as off.
   */
  static final int FLASH_MODE_AUTO = 2;
  static final int FLASH_MODE_OFF = 0;
  static final int FLASH_MODE_ON = 1;
  /**
   * These focus-and-exposition modes have no effect here, because SetFocusAndExposureMode only
   * logs.
   */
  static final int FOCUS_AND_EXPOSITION_MODE_FACEMASK = 3;
  static final int FOCUS_AND_EXPOSITION_MODE_PREVIEW = 1;
  static final int FOCUS_AND_EXPOSITION_MODE_RECORD_VIDEO = 2;
  static final int FOCUS_AND_EXPOSITION_MODE_VOIP = 0;
  /**
   * SetFocusMode maps these values to Camera focus-mode strings; any value it does not list,
   * including FOCUS_MODE_MACRO, selects "macro".
   */
  static final int FOCUS_MODE_AUTO = 1;
  static final int FOCUS_MODE_CONTINUOUS = 2;
  static final int FOCUS_MODE_CONTINUOUS_PICTURE = 3;
  static final int FOCUS_MODE_LOCKED = 0;
  static final int FOCUS_MODE_MACRO = 4;
  /**
   * Both timeouts are in milliseconds and are used by StillImageCapture: the photo flag is raised
   * 200 ms after the torch turns on, and the torch is turned off 750 ms after the request.
   */
  static final int TORCH_ACTIVATION_TIMEOUT_MS = 200;
  static final int TORCH_DISABLE_TIMEOUT_MS = 750;
  static final int TORCH_MODE_OFF = 0;
  static final int TORCH_MODE_ON = 1;
  /**
   * Set by SetPlatformObjects and passed to SurfaceEventsHandler and CaptureDeviceConfig; isTablet
   * also reads it, and while it is null no device counts as a tablet.
   */
  private static Context _workingContext;
  static boolean DEBUG = false;
  /**
   * Volatile so that the unlocked first read in Get sees a fully constructed instance.
   */
  private static volatile VideoCapture instance;
  /**
   * Holds -1, which serves both as the unset portrait orientation and as the failure code returned
   * by StartCapture.
   */
  private static int kUnitialized;
  public static String LOG_TAG = "vie@cap:capture";
  /**
   * Static, so it persists across destroy and Get; it always holds 0, 90, 180 or 270 because it is
   * assigned only through nearestAngle.
   */
  private static int _userDefinedFrameRotation;
  private Camera _camera;
  private final Object _cameraLock = new Object();
  private CaptureDeviceConfig _captureDeviceConfig;
  /**
   * Device-specific extra rotation from frameRotationForNonStandardDevices; it is added to
   * _frameAngle in getFrameRotation.
   */
  private int _correctionAngle;
  private CaptureCapabilityAndroid _currentCapability;
  private final Runnable _disableTorchProc;
  /**
   * Byte length of one preview frame, computed in preparePreview; onPreviewFrame drops any frame
   * whose length differs.
   */
  private int _expectedFrameSize;
  /**
   * _focusMode and _torchMode cache the last mode that was applied successfully; -1 means none, so
   * the first request after a start always reaches the camera.
   */
  private int _focusMode;
  private int _frameAngle;
  private Handler _handler;
  private HandlerThread _handlerThread;
  /**
   * Written by _makePhotoProc on the handler thread and read on the preview callback thread, so it
   * is volatile.
   */
  private volatile boolean _makePhoto;
  private final Runnable _makePhotoProc;
  private int _nativePortraitOrientation;
  /**
   * Set to 2 in the constructor, matching the two buffers that preparePreview queues.
   */
  private final int _numCaptureBuffers;
  PixelFormat _pixelFormat = new PixelFormat();
  private volatile boolean _performingPhoto;
  private boolean _photoWithFlash;
  private final PoiStateChangeNotifier _poiStateChangeNotifier;
  /**
   * Held for the whole of each frame delivery and while _started is set to true.
   */
  public ReentrantLock _previewBufferLock = new ReentrantLock();
  private volatile boolean _started;
  private List<String> _supportedFlashModes;
  private List<String> _supportedFocusModes;
  private SurfaceEventsHandler _surfaceEventsHandler;
  private boolean _threadPrioritySet;
  private int _torchMode;
  /**
   * Decided once, from the device model, when the instance is built.
   */
  private boolean _usePreAllocatedBufferForPreview = usePreAllocatedBuffersForPreview();
  private VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice _videoCaptureDevice;
  private boolean _waitingSurfaceCreation;
  /**
   * NV21 preview format; StartCapture reads its bits per pixel into _pixelFormat to size the
   * frames.
   */
  private int PIXEL_FORMAT = ImageFormat.NV21;

  static
  {
    DEBUG = false;
    LOG_TAG = "vie@cap:capture";
    _workingContext = null;
    kUnitialized = -1;
  }

  /**
   * Private, so Get is the only place an instance is created.
   */
  private VideoCapture()
  {
    this._numCaptureBuffers = 2;
    this._nativePortraitOrientation = kUnitialized;
    this._focusMode = -1;
    this._torchMode = -1;
    this._poiStateChangeNotifier = new PoiStateChangeNotifier();
    this._makePhotoProc = new Runnable()
    {
      public void run()
      {
        // Setting _performingPhoto makes StillImageCapture refuse new requests until
        // onPreviewFrame has delivered the photo frame.
        VideoCapture.this._performingPhoto = true;
        VideoCapture.this._makePhoto = true;
      }
    };
    this._disableTorchProc = new Runnable()
    {
      public void run()
      {
        VideoCapture.this.SetTorchMode(TORCH_MODE_OFF);
      }
    };
  }

  /**
   * Double-checked locking: the fast path reads the volatile field once into a local, and the
   * second check inside the lock stops two racing threads from each creating an instance.
   */
  public static VideoCapture Get()
  {
    VideoCapture current = instance;
    if (current == null)
    {
      synchronized (VideoCapture.class)
      {
        current = instance;
        if (current == null)
        {
          current = new VideoCapture();
          instance = current;
        }
      }
    }
    return current;
  }

  private boolean IsFrontCamera()
  {
    return IsFrontCamera(this._videoCaptureDevice);
  }

  private boolean IsFrontCamera(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device)
  {
    // A null device counts as a front camera.
    return (device == null) || (device.frontCamera);
  }

  private void SetFlashMode(int mode)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "SetFlashMode mode=" + mode);
    // The camera is not touched here; the choice is only stored for the next StillImageCapture,
    // and calls made before a start are ignored.
    if (!this._started)
      return;
    this._photoWithFlash = (mode == FLASH_MODE_ON);
  }

  private void SetFocusAndExposureMode(int mode)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "SetFocusAndExposureMode mode=" + mode);
  }

  private void SetFocusMode(int mode)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "SetFocusMode mode=" + mode + ", _focusMode=" + this._focusMode);
    if ((!this._started) || (this._focusMode == mode))
      return;
    // _focusMode is updated only after setParameters succeeds, so a mode that failed or is
    // unsupported is tried again on the next call. For example, mode 2 is applied as
    // "continuous-video".
    synchronized (this._cameraLock)
    {
      if (this._camera == null)
        return;
      String focusMode;
      switch (mode)
      {
      case FOCUS_MODE_LOCKED:
        focusMode = "fixed";
        break;
      case FOCUS_MODE_AUTO:
        focusMode = "auto";
        break;
      case FOCUS_MODE_CONTINUOUS:
        focusMode = "continuous-video";
        break;
      case FOCUS_MODE_CONTINUOUS_PICTURE:
        focusMode = "continuous-picture";
        break;
      default:
        focusMode = "macro";
        break;
      }
      Camera.Parameters parameters = this._camera.getParameters();
      // Loaded lazily here because StopCapture clears the cached list.
      if (this._supportedFocusModes == null)
        this._supportedFocusModes = parameters.getSupportedFocusModes();
      if ((this._supportedFocusModes != null) && (this._supportedFocusModes.contains(focusMode)))
      {
        parameters.setFocusMode(focusMode);
        try
        {
          this._camera.setParameters(parameters);
          this._focusMode = mode;
        }
        catch (Exception e)
        {
          if (DEBUG)
            Log.e(LOG_TAG, "SetFocusMode exception" + e);
        }
      }
      else if (DEBUG)
      {
        Log.e(LOG_TAG, "SetFocusMode skip setup " + focusMode + ", not supported for current camera!");
      }
    }
  }

  private static void SetPlatformObjects(Context context)
  {
    _workingContext = context;
  }

  private void SetPointOfInterest(float x, float y, boolean reset)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "SetPointOfInterest x=" + x + ", y=" + y + ", reset=" + reset);
    if (!this._started)
      return;
    // The handler is removed from before it is posted to, so at most one notification is pending.
    // Because the notifier is a single shared object, setData also overwrites the values of a
    // pending run.
    this._captureDeviceConfig.setFocusPoint(x, y);
    this._poiStateChangeNotifier.setData(this._captureDeviceConfig.manyFocusAreasSupport(), x, y);
    this._handler.removeCallbacks(this._poiStateChangeNotifier);
    this._handler.post(this._poiStateChangeNotifier);
  }

  private void SetTorchMode(int mode)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "SetTorchMode mode=" + mode + ", _torchMode=" + this._torchMode);
    // Same caching scheme as SetFocusMode. Any mode other than TORCH_MODE_ON selects "off".
    if ((!this._started) || (this._torchMode == mode))
      return;
    synchronized (this._cameraLock)
    {
      if (this._camera == null)
        return;
      String flashMode;
      switch (mode)
      {
      case TORCH_MODE_ON:
        flashMode = "torch";
        break;
      default:
        flashMode = "off";
        break;
      }
      Camera.Parameters parameters = this._camera.getParameters();
      if (this._supportedFlashModes == null)
        this._supportedFlashModes = parameters.getSupportedFlashModes();
      // If the camera reports no flash modes, or does not list the wanted one, nothing is applied
      // and _torchMode keeps its old value.
      if ((this._supportedFlashModes != null) && (this._supportedFlashModes.contains(flashMode)))
      {
        parameters.setFlashMode(flashMode);
        try
        {
          this._camera.setParameters(parameters);
          this._torchMode = mode;
        }
        catch (Exception e)
        {
          if (DEBUG)
            Log.e(LOG_TAG, "SetTorchMode exception" + e);
        }
      }
    }
  }

  public static void SetUserDefinedPreviewRotation(int rotation)
  {
    // The angle is snapped to a quarter turn: for example, 100 becomes 90, 200 becomes 180, 300
    // becomes 270, and 20 becomes 0.
    _userDefinedFrameRotation = nearestAngle(rotation);
  }

  private void SetZoom(float zoomFactor)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "SetZoom zoomFactor=" + zoomFactor + ", _captureDeviceConfig=" + this._captureDeviceConfig);
    this._captureDeviceConfig.setZoom(zoomFactor);
  }

  /**
   * Returns -1 while a photo is still pending; otherwise it schedules the photo and returns 0,
   * which means scheduled rather than taken. With flash, the torch turns on at once, the photo
   * flag is raised 200 ms later so the captured frame is lit, and the torch is turned off at 750
   * ms. Without flash, the flag is raised after 50 ms.
   */
  private int StillImageCapture()
  {
    if (DEBUG)
      Log.e(LOG_TAG, "StillImageCapture _camera=" + this._camera + ", _performingPhoto=" + this._performingPhoto + ", _photoWithFlash=" + this._photoWithFlash);
    if (this._performingPhoto)
      return -1;
    if (this._photoWithFlash)
    {
      SetTorchMode(TORCH_MODE_ON);
      this._handler.postDelayed(this._disableTorchProc, TORCH_DISABLE_TIMEOUT_MS);
    }
    long delay;
    if (this._photoWithFlash)
      delay = TORCH_ACTIVATION_TIMEOUT_MS;
    else
      delay = 50L;
    this._handler.postDelayed(this._makePhotoProc, delay);
    return 0;
  }

  private int calcFrameAngle(int cameraOrientation, int surfaceAngle)
  {
    boolean tabletBackCamera = (isTablet()) && (!IsFrontCamera());
    // Some products need the rotation direction reversed
    boolean reversed = false;
    String product = Build.PRODUCT;
    if (product.contains("Motorola Nexus X"))
      reversed = true;
    else if ((product.contains("shamu")) && (IsFrontCamera()))
      reversed = true;
    // Adding 360 before the modulo keeps the result non-negative. For example, a camera
    // orientation of 90 with a surface angle of 90 gives (90+90)%360=180, and an orientation of
    // 270 with a surface angle of 90 gives (270+360-90)%360=180. On the listed products the
    // subtraction is used even when the orientation is 90.
    if ((!reversed) && ((cameraOrientation == 90) || (tabletBackCamera)))
      return (cameraOrientation + surfaceAngle) % 360;
    return (cameraOrientation + 360 - surfaceAngle) % 360;
  }

  /**
   * Only drops the singleton reference, so the next Get builds a new instance; it neither stops
   * capture nor releases the camera.
   */
  static void destroy()
  {
    if (instance != null)
    {
      synchronized (VideoCapture.class)
      {
        instance = null;
      }
    }
  }

  /**
   * The three models checked first return 90 in portrait and 270 in landscape, GT-B5512 returns
   * the reverse, and every other device returns 0.
   */
  private int frameRotationForNonStandardDevices(int surfaceAngle)
  {
    boolean portrait = isPortrait(surfaceAngle);
    int rotation = 0;
    if (("GT-S5830".equalsIgnoreCase(Build.DEVICE)) || ("GT-S5360".equalsIgnoreCase(Build.DEVICE)) || ("GT-S5660".equalsIgnoreCase(Build.DEVICE)))
    {
      if (portrait)
        rotation = 90;
      else
        rotation = 270;
    }
    if ("GT-B5512".equalsIgnoreCase(Build.DEVICE))
    {
      if (portrait)
        return 270;
      return 90;
    }
    return rotation;
  }

  private int getFrameRotation()
  {
    // For example, 90 + 270 + 90 = 450, which gives 90. Each term is below 360, so the sum stays
    // under 1080 and a single modulo is enough.
    return (this._frameAngle + this._correctionAngle + _userDefinedFrameRotation) % 360;
  }

  private boolean isPortrait(int angle)
  {
    // Matches the native portrait angle or the angle opposite it; while the field still holds -1,
    // the two angles tested are -1 and 179.
    return (this._nativePortraitOrientation == angle) || ((this._nativePortraitOrientation + 180) % 360 == angle);
  }

  /**
   * A screen size of SCREENLAYOUT_SIZE_LARGE or larger counts as a tablet. Without a context, the
   * device never counts as a tablet.
   */
  private boolean isTablet()
  {
    return (_workingContext != null) && ((Configuration.SCREENLAYOUT_SIZE_MASK & _workingContext.getResources().getConfiguration().screenLayout) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
  }

  /**
   * Angles outside 45..315, such as 10, 340, negatives or values above 360, all map to 0.
   */
  protected static int nearestAngle(int angle)
  {
    if ((angle <= 315) && (angle >= 45))
    {
      if ((angle > 225) && (angle < 315))
        return 270;
      if ((angle > 45) && (angle < 135))
        return 90;
      if ((angle > 135) && (angle < 225))
        return 180;
    }
    return 0;
  }

  /**
   * Each piece is created only when missing, so repeated calls reuse them; after StopCapture has
   * nulled the thread and handler, fresh ones are built. getLooper waits for the started thread
   * and returns null only if the thread is not alive, and in that case this returns false. The
   * current handler is always passed on to the surface events handler.
   */
  private boolean prepareHandlerThread()
  {
    if (DEBUG)
      Log.e(LOG_TAG, "prepareHandlerThread _handlerThread=" + this._handlerThread + ", _handler=" + this._handler + ", _started=" + this._started);
    if (this._handlerThread == null)
    {
      this._handlerThread = new HandlerThread("VideoCapture");
      this._handlerThread.start();
    }
    if (this._handler == null)
    {
      Looper looper = this._handlerThread.getLooper();
      if (looper == null)
        return false;
      this._handler = new Handler(looper);
    }
    if (this._surfaceEventsHandler == null)
    {
      this._surfaceEventsHandler = new SurfaceEventsHandler(_workingContext);
      this._surfaceEventsHandler.setCallback(this);
    }
    this._surfaceEventsHandler.setHandler(this._handler);
    return true;
  }

  /**
   * The frame size is width*height*bitsPerPixel/8; with NV21 at 12 bits per pixel, 640x480 gives
   * 460800 bytes. The buffers are queued before the with-buffer callback is installed. If an
   * allocation fails, a restart is scheduled in 50 ms and false is returned without updating
   * _expectedFrameSize.
   */
  private boolean preparePreview(int width, int height, SurfaceHolder holder)
  {
    if (this._camera == null)
      return false;
    try
    {
      this._camera.setPreviewDisplay(holder);
    }
    catch (IOException e)
    {
      if (DEBUG)
        Log.e(LOG_TAG, "preparePreview: failed to setPreviewDisplay");
      return false;
    }
    int frameSize = width * height * this._pixelFormat.bitsPerPixel / 8;
    if (this._usePreAllocatedBufferForPreview)
    {
      for (int i = 0; i < 2; i++)
        try
        {
          byte[] buffer = new byte[frameSize];
          this._camera.addCallbackBuffer(buffer);
        }
        catch (OutOfMemoryError e)
        {
          this._handler.postDelayed(new Runnable()
          {
            public void run()
            {
              VideoCapture.this.restartCapture();
            }
          }
          , 50L);
          return false;
        }
      this._camera.setPreviewCallbackWithBuffer(this);
    }
    else
    {
      this._camera.setPreviewCallback(this);
    }
    this._expectedFrameSize = frameSize;
    return true;
  }

  private void startPreview()
  {
    this._camera.startPreview();
  }

  /**
   * The one listed model uses the plain per-frame callback without pre-allocated buffers.
   */
  private static boolean usePreAllocatedBuffersForPreview()
  {
    return !"MegaFon_SP-AI".equalsIgnoreCase(Build.DEVICE);
  }

  public CaptureDeviceConfig GetCaptureDeviceConfig()
  {
    return this._captureDeviceConfig;
  }

  native void OnVideoCapturePOIStateChanged(boolean adjusting, float x, float y, long nativeCapture);

  native void ProvideCameraFrame(byte[] data, int length, long nativeCapture, int rotation, boolean isPhoto);

  /**
   * When a parent frame is given, the handler thread is prepared first so that the surface events
   * handler exists; with a null parent, the call reaches only an existing surface events handler.
   */
  public void SetParentFrameForCameraSurface(boolean flag, ViewGroup parentFrame)
  {
    if (DEBUG)
      new StringBuilder().append("SetParentFrameForCameraSurface parentFrame=").append(parentFrame);
    if (parentFrame != null)
      prepareHandlerThread();
    if (this._surfaceEventsHandler != null)
      this._surfaceEventsHandler.setParentFrame(flag, parentFrame);
  }

  /**
   * Runs entirely under _cameraLock. It returns 0 on success or when the start is deferred, and
   * kUnitialized (-1) on failure. The capability is stored before the surface check so that
   * surfaceReady and restartCapture can repeat the start with the same values.
   */
  public int StartCapture(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device, int width, int height, int maxFPS)
  {
    synchronized (this._cameraLock)
    {
      if (!prepareHandlerThread())
        return -1;
      if (DEBUG)
        Log.e(LOG_TAG, String.format("StartCapture: w=%d, h=%d, fps=%s", new Object[] { Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(maxFPS) }) + " this=" + this + ", captureDevice=" + device + " >>>");
      this._videoCaptureDevice = device;
      this._currentCapability = new CaptureCapabilityAndroid();
      this._currentCapability.width = width;
      this._currentCapability.height = height;
      this._currentCapability.maxFPS = maxFPS;
      // Fills _pixelFormat.bitsPerPixel, which preparePreview uses to size the frames.
      PixelFormat.getPixelFormatInfo(this.PIXEL_FORMAT, this._pixelFormat);
      if (!this._surfaceEventsHandler.cameraSurfaceCreated())
      {
        // Capture is started later from surfaceReady()
        this._waitingSurfaceCreation = true;
        if (DEBUG)
          Log.e(LOG_TAG, "StartCapture: camera surface not ready, skip start! this=" + this + " <<<");
        return 0;
      }
      // A camera that is already open is reused rather than opened again.
      if (this._camera == null)
      {
        try
        {
          this._camera = Camera.open(this._videoCaptureDevice.index);
        }
        catch (Exception e)
        {
          if (DEBUG)
            Log.e(LOG_TAG, String.format("StartCapture: Failed to open camera: index=%d", new Object[] { Integer.valueOf(this._videoCaptureDevice.index) }));
          this._camera = null;
        }
        if (this._camera == null)
        {
          if (DEBUG)
          {
            int index = -1;
            if (this._videoCaptureDevice != null)
              index = this._videoCaptureDevice.index;
            Log.e(LOG_TAG, String.format("StartCapture: Camera not initialized %d", new Object[] { Integer.valueOf(index) }));
          }
          return kUnitialized;
        }
      }
      try
      {
        this._captureDeviceConfig = new CaptureDeviceConfig(this, this._camera, _workingContext);
        Camera.Parameters parameters = this._camera.getParameters();
        parameters.setPreviewSize(this._currentCapability.width, this._currentCapability.height);
        parameters.setPreviewFormat(this.PIXEL_FORMAT);
        this._supportedFocusModes = parameters.getSupportedFocusModes();
        this._supportedFlashModes = parameters.getSupportedFlashModes();
        // Preview size, format and frame-rate range reach the camera together in the one
        // setParameters call; any exception in this block is swallowed, and the camera then keeps
        // its previous parameters.
        try
        {
          int[] fpsRange = VideoCaptureDeviceInfoAndroid.getIntervalForFps(parameters, maxFPS);
          parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
          this._camera.setParameters(parameters);
        }
        catch (Exception e)
        {
        }
        SetFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
        if (!preparePreview(width, height, this._surfaceEventsHandler.getSurfaceHolder()))
          throw new IOException("preparePreview failed");
        startPreview();
        // _started is set under _previewBufferLock so that it cannot change while a frame is being
        // delivered.
        this._previewBufferLock.lock();
        this._started = true;
        this._previewBufferLock.unlock();
        this._surfaceEventsHandler.startListenOrientationEvents();
      }
      catch (Exception e)
      {
        if (DEBUG)
          Log.e(LOG_TAG, "Failed to start camera");
        // The camera is released only if no session was already running, so a failed repeat call
        // leaves a running capture in place.
        if ((!this._started) && (this._camera != null))
        {
          this._camera.release();
          this._camera = null;
        }
        return kUnitialized;
      }
      if (DEBUG)
        new StringBuilder().append("StartCapture: this=").append(this).append(" <<<");
      return 0;
    }
  }

  /**
   * Idempotent: it does nothing unless started. Pending photo, torch and POI callbacks are removed
   * before the handler thread is stopped. The cached focus, torch and supported-mode state is
   * reset so the next start reapplies it. Unless called on the handler thread itself, the join
   * waits for the handler thread to finish.
   */
  public int StopCapture()
  {
    synchronized (this._cameraLock)
    {
      if (this._started)
      {
        this._handler.removeCallbacks(this._makePhotoProc);
        this._handler.removeCallbacks(this._disableTorchProc);
        this._handler.removeCallbacks(this._poiStateChangeNotifier);
        this._surfaceEventsHandler.stopListenOrientationEvents();
        this._camera.stopPreview();
        this._camera.setPreviewCallbackWithBuffer(null);
        if (this._camera != null)
        {
          this._camera.release();
          this._camera = null;
        }
        this._started = false;
        this._waitingSurfaceCreation = false;
        this._photoWithFlash = false;
        this._surfaceEventsHandler.reset();
        this._focusMode = -1;
        this._torchMode = -1;
        this._supportedFocusModes = null;
        this._supportedFlashModes = null;
        try
        {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            this._handlerThread.quitSafely();
          else
            this._handlerThread.quit();
          if (Thread.currentThread() != this._handlerThread)
            this._handlerThread.join();
        }
        catch (Exception e)
        {
        }
        this._handlerThread = null;
        this._handler = null;
      }
      return 0;
    }
  }

  /**
   * While capture is running, this rebinds the preview to the new holder, re-queues the buffers
   * and restarts the preview.
   */
  public void cameraSurfaceChanged(SurfaceHolder holder)
  {
    if (DEBUG)
      new StringBuilder().append("cameraSurfaceChanged: _started=").append(this._started).append(", _currentCapability=").append(this._currentCapability).append(", _camera=").append(this._camera);
    if ((this._camera == null) || (this._currentCapability == null) || (!this._started))
      return;
    synchronized (this._cameraLock)
    {
      if (preparePreview(this._currentCapability.width, this._currentCapability.height, holder))
        startPreview();
    }
    if (this._captureDeviceConfig != null)
      this._captureDeviceConfig.containerSizeChanged();
  }

  /**
   * Recomputes both angles from the new surface angle; getFrameRotation applies them from the next
   * frame onward.
   */
  public void cameraSurfaceOrientationChanged(int surfaceAngle)
  {
    if (this._videoCaptureDevice == null)
      return;
    this._correctionAngle = frameRotationForNonStandardDevices(surfaceAngle);
    this._frameAngle = calcFrameAngle(this._videoCaptureDevice.cameraOrientation, surfaceAngle);
    if (DEBUG)
      String.format("cameraSurfaceOrientationChanged: _frameAngle=%d, _correctionAngle=%d, surfaceAngle=%d, cameraOrientation=%d", new Object[] { Integer.valueOf(this._frameAngle), Integer.valueOf(this._correctionAngle), Integer.valueOf(surfaceAngle), Integer.valueOf(this._videoCaptureDevice.cameraOrientation) });
    if (this._captureDeviceConfig != null)
      this._captureDeviceConfig.containerSizeChanged();
  }

  void closeDevice(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device)
  {
    if (DEBUG)
      new StringBuilder().append("closeDevice: device=").append(device);
    // Clearing the current device makes onPreviewFrame drop every frame from then on.
    if (device == this._videoCaptureDevice)
      this._videoCaptureDevice = null;
  }

  Camera.Parameters getCameraParameters(String deviceUid)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "getCameraParameters deviceUid=" + deviceUid + ", _videoCaptureDevice=" + this._videoCaptureDevice);
    // Live parameters are returned only for the current device, matched by a case-insensitive
    // name; any other name gives null.
    if ((this._videoCaptureDevice == null) || (!this._videoCaptureDevice.deviceUniqueName.equalsIgnoreCase(deviceUid)))
      return null;
    synchronized (this._cameraLock)
    {
      if (this._camera == null)
        return null;
      return this._camera.getParameters();
    }
  }

  public void onCameraFocus(boolean adjusting, float x, float y)
  {
    if (DEBUG)
      Log.e(LOG_TAG, "VideoCapture.onCameraFocus adjusting=" + adjusting + ", x=" + x + ", y=" + y);
    if (!this._started)
      return;
    OnVideoCapturePOIStateChanged(false, x, y, this._videoCaptureDevice.nativeCapture);
  }

  /**
   * Runs on the camera callback thread and raises that thread's priority once. Frames that arrive
   * before a start, or whose length does not match _expectedFrameSize, are skipped. After a photo
   * frame is delivered, both photo flags are cleared so that StillImageCapture accepts the next
   * request.
   */
  public void onPreviewFrame(byte[] data, Camera camera)
  {
    if ((data == null) || (camera == null) || (this._videoCaptureDevice == null))
    {
      if (DEBUG)
        Log.e(LOG_TAG, "onPreviewFrame is in wrong state: data == null || camera == null");
      return;
    }
    this._previewBufferLock.lock();
    if (!this._threadPrioritySet)
    {
      try
      {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
      }
      catch (Exception e)
      {
        Log.e(LOG_TAG, "Set play thread priority failed: " + e.getMessage());
      }
      this._threadPrioritySet = true;
    }
    if ((this._started) && (data.length == this._expectedFrameSize))
    {
      if (this._makePhoto)
      {
        if (DEBUG)
          Log.e(LOG_TAG, "VideoCapture.onPreviewFrame photo ready, angle=" + getFrameRotation() % 360);
        this._captureDeviceConfig.setContinuousFocusMode();
        ProvideCameraFrame(data, this._expectedFrameSize, this._videoCaptureDevice.nativeCapture, getFrameRotation(), true);
        this._makePhoto = false;
        this._performingPhoto = false;
      }
      else
      {
        ProvideCameraFrame(data, this._expectedFrameSize, this._videoCaptureDevice.nativeCapture, getFrameRotation(), false);
      }
      // The buffer goes back to the camera only after native code has been given the data.
      if (this._usePreAllocatedBufferForPreview)
        camera.addCallbackBuffer(data);
    }
    this._previewBufferLock.unlock();
  }

  /**
   * Reuses the stored device and capability, so StartCapture must have run at least once before.
   */
  public void restartCapture()
  {
    StopCapture();
    StartCapture(this._videoCaptureDevice, this._currentCapability.width, this._currentCapability.height, this._currentCapability.maxFPS);
  }

  public void surfaceDestroyed()
  {
    StopCapture();
  }

  public void surfaceReady(SurfaceHolder holder)
  {
    if (DEBUG)
      new StringBuilder().append("surfaceReady: _started=").append(this._started).append(", _waitingSurfaceCreation=").append(this._waitingSurfaceCreation).append(", _currentCapability=").append(this._currentCapability).append(", _videoCaptureDevice=").append(this._videoCaptureDevice);
    // This is the deferred start that StartCapture set up when the surface did not exist yet; the
    // flag is cleared after the attempt, so it runs once.
    if ((this._waitingSurfaceCreation) && (this._currentCapability != null) && (this._videoCaptureDevice != null) && (!this._started))
    {
      StartCapture(this._videoCaptureDevice, this._currentCapability.width, this._currentCapability.height, this._currentCapability.maxFPS);
      this._waitingSurfaceCreation = false;
    }
    if (this._captureDeviceConfig != null)
      this._captureDeviceConfig.containerSizeChanged();
  }

  /**
   * A single reusable Runnable that is posted to the handler thread; it reads the current device's
   * native handle when it runs, not when it is posted.
   */
  class PoiStateChangeNotifier
    implements Runnable
  {
    boolean adjusting;
    float x;
    float y;

    PoiStateChangeNotifier()
    {
    }

    public void run()
    {
      VideoCapture.this.OnVideoCapturePOIStateChanged(this.adjusting, this.x, this.y, VideoCapture.this._videoCaptureDevice.nativeCapture);
    }

    void setData(boolean adjusting, float x, float y)
    {
      this.adjusting = adjusting;
      this.x = x;
      this.y = y;
    }
  }
}
