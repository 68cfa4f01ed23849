/*
 * Creates a camera preview SurfaceView inside a host view group and turns surface lifecycle and
 * device-orientation events into calls on a registered callback. setParentFrame must run on the UI
 * thread. Given a parent, it builds the surface, adds it and registers this object as the holder
 * callback; given null, it removes the surface again. Orientation readings enter through
 * onOrientationChanged and are throttled to about one every 33 ms, with the latest deferred
 * reading posted on the handler given to setHandler. updateCameraSurfaceRotation then decides
 * whether to report a new screen rotation. The rotation state shared by these paths is cleared
 * when listening stops, on reset and when the surface is destroyed.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class SurfaceEventsHandler
        extends OrientationEventListener
        implements SurfaceHolder.Callback {

    //
    // protocol for surface events management
    //
    interface SurfaceEventsCallback {
        /**
         * Sent after the UI is marked rotated, so the next orientation check reports a rotation
         * even if the display angle is unchanged.
         */
        void cameraSurfaceChanged(SurfaceHolder surfaceHolder);

        /**
         * The value is 0, 90 or 270, as chosen by updateCameraSurfaceRotation.
         */
        void cameraSurfaceOrientationChanged(int screenRotation);

        /**
         * Sent last, after all rotation state is cleared and any deferred check is cancelled.
         */
        void surfaceDestroyed();

        /**
         * Sent after cameraSurfaceCreated() has started returning true.
         */
        void surfaceReady(SurfaceHolder surfaceHolder);
    }

    private static boolean DEBUG = VideoCapture.DEBUG;
    private static String LOG_TAG = "vie@cap:surfaceHandler";

    /**
     * Sentinel -1 for rotation and angle fields that hold no value yet; _rotationCheckProc does
     * nothing while _sensorAngle holds it.
     */
    private static int kUnitialized = -1;

    /**
     * Only adds a flag on every layout pass, so a relayout forces the next orientation check to
     * report the current rotation.
     */
    private class CameraSurface extends SurfaceView {

        private CameraSurface(Context context) {
            super(context);
        }

        //
        // Org event, called when layout was changed
        //
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Read and cleared by updateCameraSurfaceRotation.
            _uiRotated = true;
        }
    }

    /**
     * May be null; every notification checks it first.
     */
    private SurfaceEventsCallback callback;

    private final Context _context;

    private Handler _handler;

    /**
     * Weak so the handler does not keep the host view alive; it is read only to remove the surface
     * when setParentFrame gets null.
     */
    private WeakReference<ViewGroup> _parentFrameRef;

    private CameraSurface _cameraSurface;

    private SurfaceHolder _cameraSurfaceHolder;
    /**
     * Written by surfaceCreated and surfaceDestroyed, read through cameraSurfaceCreated().
     */
    private volatile boolean _cameraSurfaceCreated;

    /**
     * Null means the system setting has not been read since the last surface destruction.
     */
    private Boolean _systemAutoRotationEnabled;

    /**
     * Starts true so the first check in auto-rotation mode always reports.
     */
    private volatile boolean _uiRotated = true;

    /**
     * Fetched lazily on first use; reset() clears it so it is fetched again.
     */
    private Display _display;

    /**
     * Last rotation sent to the callback in degrees, or -1.
     */
    private int _screenRotation = kUnitialized;

    /**
     * Latest reading deferred by throttling, applied by _rotationCheckProc.
     */
    private int _sensorAngle = kUnitialized;

    /**
     * Angle bound in the one-shot pass used when auto-rotation is off.
     */
    private int _nearestSensorAngle = kUnitialized;

    /**
     * Uptime of the last reading applied at once; starting at 0 lets the first reading through.
     */
    private long _deviceAnglePrevMs;

    /**
     * Set by setParentFrame; when false, isSystemAutoRotationEnabled returns false without reading
     * the setting.
     */
    private boolean _activityRotationEnabled = true;

    /**
     * When auto-rotation is off, only the first reading after start or surface destruction can
     * produce a report; this flag gates that single pass.
     */
    private boolean _rotateOnceToBindNativeCameraOrientation = true;

    /**
     * Posted 33 ms after a throttled reading; scheduleProc drops any earlier pending copy, so only
     * the last deferred reading is applied.
     */
    private final Runnable _rotationCheckProc = new Runnable() {
        @Override
        public void run() {
            if (_sensorAngle != -1) updateCameraSurfaceRotation(_sensorAngle);
            return;
        }
    };

    /**
     * Only stores the context; the handler, callback and parent frame are supplied through their
     * setters.
     */
    SurfaceEventsHandler(Context context) {
        super(context);
        _context = context;
    }

    //
    // Utility function to test we run inside UI thread
    //
    static boolean UiThread() {
        // A thread without a looper gets null from myLooper and so counts as off the UI thread.
        if (Looper.getMainLooper() == Looper.myLooper()) return true;
        return false;
    }

    /**
     * Returns -1 without a context; otherwise 360 minus the display angle, e.g. ROTATION_90 gives
     * 270 and ROTATION_0 gives 360; used only to seed the first reading.
     */
    private int getDefaultDisplayOrientation() {
        if (_context == null) return kUnitialized;
        WindowManager windowService = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        //
        //  Android Display rotation to angle:
        //
        //      Surface.ROTATION_0   ->   0
        //      Surface.ROTATION_90  ->  90
        //      Surface.ROTATION_180 -> 180
        //      Surface.ROTATION_270 -> 270
        //
        int rotationAngle;
        switch (display.getRotation()) {
            // Any unlisted value is treated as ROTATION_0.
            default:
            case Surface.ROTATION_0:
                rotationAngle = 0;
                break;
            case Surface.ROTATION_90:
                rotationAngle = 90;
                break;
            case Surface.ROTATION_180:
                rotationAngle = 180;
                break;
            case Surface.ROTATION_270:
                rotationAngle = 270;
                break;
        }
        return 360 - rotationAngle;
    }

    /**
     * Checks membership first, so repeated adds or removes do nothing; a missing parent or surface
     * also does nothing.
     */
    private void insertCameraSurfaceIntoParent(ViewGroup parentFrame, boolean insert) {
        if ((parentFrame == null) || (_cameraSurface == null)) return;
        if (insert) {
            if (parentFrame.indexOfChild(_cameraSurface) < 0) {
                parentFrame.addView(_cameraSurface);
            }
        } else {
            if (parentFrame.indexOfChild(_cameraSurface) >= 0) {
                parentFrame.removeView(_cameraSurface);
            }
        }
    }

    //
    // Cache System.Settings value until the surface is destroyed
    //
    private boolean isSystemAutoRotationEnabled() {
        //
        // check capture activity rotation enabled
        //
        if (!_activityRotationEnabled) return false;
        // The cached answer is kept until surfaceDestroyed clears it, so a change to the system
        // setting is seen only after the surface is recreated.
        if (_systemAutoRotationEnabled != null) {
            return _systemAutoRotationEnabled.booleanValue();
        }
        boolean rotateCapture = false;
        int value = Settings.System.getInt(_context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
        // Treats a missing setting (-1) or 0 as off, and also requires the listener to be able to
        // detect orientation.
        if ((value != -1) && (value != 0) && canDetectOrientation()) {
            rotateCapture = true;
        }
        _systemAutoRotationEnabled = rotateCapture;
        if (DEBUG) {
            StringBuilder statement = new StringBuilder();
            statement.append("isSystemAutoRotationEnabled enabled=").append(_systemAutoRotationEnabled)
                     .append(", _activityRotationEnabled=").append(_activityRotationEnabled);
        }
        return _systemAutoRotationEnabled.booleanValue();
    }

    /**
     * Removing first keeps at most one copy pending and restarts the delay on every call; requires
     * setHandler to have been called.
     */
    private void scheduleProc(Runnable runnable, int delayMs) {
        unscheduleProc(runnable);
        _handler.postDelayed(runnable, delayMs);
    }

    private void unscheduleProc(Runnable runnable) {
        _handler.removeCallbacks(runnable);
    }

    /**
     * With auto-rotation on, it ignores sensorAngle and maps the display rotation to 270 for
     * ROTATION_90, 90 for ROTATION_270 and 0 otherwise; it reports when a layout was flagged or
     * the value differs from the last report, e.g. ROTATION_90 with _screenRotation -1 reports
     * 270. With auto-rotation off, it rounds the sensor angle once through
     * VideoCapture.nearestAngle and reports 90, 270 or else 0.
     */
    private void updateCameraSurfaceRotation(int sensorAngle) {

        boolean modified = false;
        int screenRotationPrev = 0;
        if (isSystemAutoRotationEnabled()) {
            if (_display == null) {
                WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
                _display = wm.getDefaultDisplay();
            }
            switch (_display.getRotation()) {
                case Surface.ROTATION_90: {
                    screenRotationPrev = 270;
                    break;
                }
                case Surface.ROTATION_270: {
                    screenRotationPrev = 90;
                    break;
                }
                default: {
                    screenRotationPrev = 0;
                    break;
                }
            }
            // The -1 left by stop or destroy never equals 0, 90 or 270, so the first check after
            // either always reports.
            if (_uiRotated || (screenRotationPrev != _screenRotation)) {
                modified = true;
            }
        } else {
            if (_rotateOnceToBindNativeCameraOrientation) {
                screenRotationPrev = VideoCapture.nearestAngle(sensorAngle);
                if (screenRotationPrev != _nearestSensorAngle) {
                    // Any other rounded value, such as 180, is stored and reported as 0, while the
                    // comparison above uses the unnormalised value.
                    screenRotationPrev = (screenRotationPrev == 90) ? 90 : ((screenRotationPrev == 270) ? 270 : 0);
                    _nearestSensorAngle = screenRotationPrev;
                    modified = true;
                }
                // Cleared even when nothing changed, so this mode ignores later readings until
                // stopListenOrientationEvents or surfaceDestroyed sets the flag again.
                _rotateOnceToBindNativeCameraOrientation = false;
            }
        }
        if (modified) {
            if (DEBUG) {
                StringBuilder statement = new StringBuilder();
                statement.append("updateCameraSurfaceRotation sensorAngle=").append(sensorAngle)
                         .append(", screenRotationPrev=").append(screenRotationPrev)
                         .append(", _screenRotation=").append(_screenRotation)
                         .append(", _uiRotated=").append(_uiRotated);
                Log.e(LOG_TAG, statement.toString());
            }
            _screenRotation = screenRotationPrev;
            // After a report, a new one needs either a relayout or a different display rotation.
            _uiRotated = false;
            //
            // notify about the orientation change
            //
            if (callback != null) callback.cameraSurfaceOrientationChanged(_screenRotation);
        }
        return;
    }

    //
    // interface for dependent components
    //
    final boolean cameraSurfaceCreated() {
        return _cameraSurfaceCreated;
    }

    final SurfaceHolder getSurfaceHolder() {
        return _cameraSurfaceHolder;
    }

    //
    // org event, called when camera sensor angle was changed
    //
    @Override
    public void onOrientationChanged(int sensorAngle) {
        // Uptime rather than wall-clock time, so clock changes do not affect throttling.
        long currentTimeMs = SystemClock.uptimeMillis();
        boolean schedule = false;
        //
        // make it throttled for diff events about every 33ms
        //
        if ((currentTimeMs - _deviceAnglePrevMs) < 33) {
            _sensorAngle = sensorAngle;
            schedule = true;
        } else {
            _deviceAnglePrevMs = currentTimeMs;
        }
        if (schedule) {
            scheduleProc(_rotationCheckProc, 33);
        } else {
            updateCameraSurfaceRotation(sensorAngle);
        }
        return;
    }

    /**
     * Forces a display lookup and a report on the next check; it leaves sensor angles, the pending
     * check and the cached setting untouched.
     */
    void reset() {
        _display = null;
        _uiRotated = true;
        _screenRotation = kUnitialized;
        _activityRotationEnabled = true;
    }

    void setCallback(SurfaceEventsCallback callback) {
        this.callback = callback;
    }

    /**
     * Deferred rotation checks run on this handler, and surfaceDestroyed cancels them through it.
     */
    void setHandler(Handler handler) {
        _handler = handler;
    }

    /**
     * Throws off the UI thread. With a parent, it creates a fresh surface, inserts it and listens
     * on its holder; with null, it removes the surface from the remembered parent and drops all
     * references; either way it stores the rotation flag.
     */
    void setParentFrame(boolean activityRotationEnabled, ViewGroup parentFrame) {
        if (DEBUG) {
            StringBuilder statement = new StringBuilder();
            statement.append("SetParentFrameForCameraSurface parentFrame=")
                     .append(parentFrame).append(", UiThread=").append(SurfaceEventsHandler.UiThread());
        }
        if (!UiThread()) {
            throw new RuntimeException("Must be called in Ui thread context only!");
        }
        boolean embed = (parentFrame != null);
        ViewGroup parentFramePrev;
        if (embed) {
            parentFramePrev = null;
            _parentFrameRef = new WeakReference<ViewGroup>(parentFrame);
            _cameraSurface = new CameraSurface(_context);
            insertCameraSurfaceIntoParent(parentFrame, true);
            _cameraSurfaceHolder = _cameraSurface.getHolder();
            // Sets the push-buffer surface type, which older Android releases need for a camera
            // preview surface.
            _cameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Surface creation is asynchronous, so surfaceReady arrives later through
            // surfaceCreated.
            _cameraSurfaceHolder.addCallback(this);
        } else {
            // If the parent has been collected, get() returns null and the removal is skipped.
            parentFramePrev = (_parentFrameRef != null) ? _parentFrameRef.get() : null;
            insertCameraSurfaceIntoParent(parentFramePrev, false);
            _cameraSurface = null;
            _cameraSurfaceHolder = null;
            if (_parentFrameRef != null) _parentFrameRef.clear();
            _parentFrameRef = null;
        }
        _activityRotationEnabled = activityRotationEnabled;
    }

    /**
     * Enables sensor delivery, then feeds the display-derived angle through the same throttle as a
     * first reading.
     */
    void startListenOrientationEvents() {
        enable();
        onOrientationChanged(getDefaultDisplayOrientation());
    }

    /**
     * A deferred check still pending afterwards finds _sensorAngle at -1 and does nothing.
     */
    void stopListenOrientationEvents() {
        disable();
        _screenRotation = kUnitialized;
        _sensorAngle = kUnitialized;
        _nearestSensorAngle = kUnitialized;
        _rotateOnceToBindNativeCameraOrientation = true;
    }

    //
    // Called when surface format or size changes: marks the UI as rotated
    //
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (DEBUG) {
            String.format("surfaceChanged: fmt=%d,w=%d,h=%d", format, width, height);
        }
        // Makes the next orientation check report even if the display rotation is unchanged.
        _uiRotated = true;
        if (callback != null) callback.cameraSurfaceChanged(_cameraSurfaceHolder);
        return;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Set before the callback, so the callback already sees cameraSurfaceCreated() as true.
        _cameraSurfaceCreated = true;
        if (callback != null) callback.surfaceReady(_cameraSurfaceHolder);
        return;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        _cameraSurfaceCreated = false;
        _uiRotated = false;
        _screenRotation = kUnitialized;
        _sensorAngle = kUnitialized;
        _nearestSensorAngle = kUnitialized;
        // Forces the system auto-rotation setting to be read again for the next surface.
        _systemAutoRotationEnabled = null;
        _rotateOnceToBindNativeCameraOrientation = true;
        // Cancels any deferred reading so it cannot report against the destroyed surface.
        unscheduleProc(_rotationCheckProc);
        if (callback != null) callback.surfaceDestroyed();
    }
}
