/*
 * Applies user controls to an android.hardware.Camera: exposure compensation as a 0 to 100
 * percent, flash and focus modes, zoom as a 0 to 1 fraction, and tap-to-focus at a point given as
 * fractions of the display size. The constructor reads the camera's limits once and also reads the
 * display size. The setters then fetch fresh Camera.Parameters, change one setting and write them
 * back. setFocusPoint maps the point into one shared focus area, switches to auto focus and starts
 * autoFocus. The callback retries failed attempts, then brings back continuous focus and reports
 * the result and the point to the DeviceListener.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class CaptureDeviceConfig {
    private final int _maxExposureCompensation;
    private final int _minExposureCompensation;
    /**
     * The float step from the camera is cut toward zero when stored, and only the debug log reads
     * it.
     */
    private final int _stepExposureCompensation;
    private final boolean _autoExposureLockSupport;
    private final boolean _autoWhiteBalanceLockSupport;

    private final int _maxZoom;
    private final static int ZERO_ZOOM = 0;
    private final boolean _zoomSupported;

    /**
     * True when the camera takes at least one focus area; setFocusPoint does nothing otherwise.
     */
    private final boolean _manyFocusAreasSupport;
    /**
     * The single area, weight 500, whose rect setFocusPoint rewrites in place; _focusAreas holds
     * just this object.
     */
    private final Camera.Area _focusArea;
    private final int _focusAreaWidth;
    private final List<Camera.Area> _focusAreas;
    /**
     * Filled from the default display's size by containerSizeChanged, not from any view.
     */
    private int _containerViewWidth;
    private int _containerViewHeight;
    /**
     * The last point passed to setFocusPoint, handed back to the listener when focusing ends.
     */
    private PointF _focusAtPoint = new PointF();
    private final DeviceListener _cameraFocusListener;

    private final static boolean DEBUG = VideoCapture.DEBUG;
    private static String LOG_TAG = "vie@cap:device_config";
    private final Camera _camera;
    private final Context _workingContext;
    /**
     * Tries focusing again on failure. With MAX_RETRIES at 2, the first call from setFocusPoint
     * plus two retries gives at most three attempts before failure is reported.
     */
    private final Camera.AutoFocusCallback _autoFocusCallback = new Camera.AutoFocusCallback() {
        final int MAX_RETRIES = 2;
        int _tries;

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (DEBUG)
                Log.e(LOG_TAG, "Callback.onAutoFocus success="+success+", _tries="+_tries);
            // On an end state, this cancels auto focus and puts back continuous focus before
            // telling the listener, so the listener sees the camera already back in its usual
            // mode.
            if (success || _tries >= MAX_RETRIES) {
                _tries = 0;
                _camera.cancelAutoFocus();
                setContinuousFocusMode();
                _cameraFocusListener.onCameraFocus(success, _focusAtPoint.x, _focusAtPoint.y);
                return;
            }
            _tries++;
            try {
                camera.autoFocus(_autoFocusCallback);
            } catch (final RuntimeException e) {
                // If a retry throws, the counter resets and focusing is cancelled, and the
                // listener is not called.
                _tries = 0;
                _camera.cancelAutoFocus();
            }
        }
    };

    protected CaptureDeviceConfig(
            final DeviceListener cameraFocusListener,
            final Camera camera,
            final Context context) {
        _focusArea = new Camera.Area(new Rect(), 500);
        _focusAreas = new ArrayList<Camera.Area>(1);
        _cameraFocusListener = cameraFocusListener;
        _camera = camera;
        _workingContext = context;
        final Camera.Parameters parameters = _camera.getParameters();
        _minExposureCompensation = parameters.getMinExposureCompensation();
        _maxExposureCompensation = parameters.getMaxExposureCompensation();
        // The float step from the camera is cut toward zero here, so a step such as 0.5 is stored
        // as 0.
        _stepExposureCompensation = (int) parameters.getExposureCompensationStep();
        _autoExposureLockSupport = parameters.isAutoExposureLockSupported();
        if (_autoExposureLockSupport)
            parameters.setAutoExposureLock(false);
        _autoWhiteBalanceLockSupport = parameters.isAutoWhiteBalanceLockSupported();
        if (_autoWhiteBalanceLockSupport)
            parameters.setAutoWhiteBalanceLock(false);
        _zoomSupported = parameters.isZoomSupported();
        _maxZoom = _zoomSupported ? parameters.getMaxZoom() : ZERO_ZOOM;
        _manyFocusAreasSupport = parameters.getMaxNumFocusAreas() > 0;
        // Sets the focus square's side to 32 dp in pixels; at density 2.0 this is 64 px.
        _focusAreaWidth = dp(32);
        _focusAreas.add(_focusArea);
        containerSizeChanged();
        if (VideoCapture.DEBUG) {
            Log.e(LOG_TAG, String.format("Lock supports: _autoExposureLockSupport=%b, _autoWhiteBalanceLockSupport=%b", _autoExposureLockSupport, _autoWhiteBalanceLockSupport));
            Log.e(LOG_TAG, String.format("Exposure compensation: _minExposureCompensation=%d, _maxExposureCompensation=%d, _stepExposureCompensation=%d", _minExposureCompensation, _maxExposureCompensation, _stepExposureCompensation));
            Log.e(LOG_TAG, "focus areas=" + parameters.getMaxNumFocusAreas());
        }
    }

    /**
     * Centres a square of _focusAreaWidth on (x, y) in display pixels and shifts it to stay on
     * screen. Example: width 1080 and a 64 px square at x=10 give left = clamp(-22, 0, 1016) = 0.
     */
    private Rect calculateTapArea(final float x, final float y) {
        final int focusAreaSize = Float.valueOf(_focusAreaWidth).intValue();
        final int left = clamp((int) x - focusAreaSize / 2, 0, _containerViewWidth - focusAreaSize);
        final int top = clamp((int) y - focusAreaSize / 2, 0, _containerViewHeight - focusAreaSize);
        RectF rect = new RectF(left, top, left + focusAreaSize, top + focusAreaSize);
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * max is tested first, so when max < min, as on a display narrower than the square, the result
     * is max.
     */
    private int clamp(final int value, final int min, final int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    void containerSizeChanged() {
        final Display display = ((WindowManager) _workingContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        _containerViewWidth = size.x;
        _containerViewHeight = size.y;
    }

    /**
     * The +0.5 rounds to the nearest pixel before the cast truncates: 32 × 2.625 = 84, plus 0.5 is
     * 84.5, which becomes 84.
     */
    int dp(final int value) {
        return (int) (value * _workingContext.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Returns 0 when AE lock is unsupported. Otherwise 0 means min compensation and 100 means max,
     * matching setExposureCompensationPercent. A range of zero divides a float by zero.
     */
    int getCurrentExposureCompensationPercent() {
        if(!_autoExposureLockSupport) return 0;
        final Camera.Parameters parameters = _camera.getParameters();
        // This is a compensation index in steps, not an EV value, the same unit as the cached min
        // and max.
        final int currentExposureValue = parameters.getExposureCompensation();
        // Example: with a range from -12 to 12 and a current value of -6, (-6 + 12) / 24 * 100 = 25.
        return (int) (((float) (currentExposureValue - _minExposureCompensation) / (float) (_maxExposureCompensation - _minExposureCompensation)) * 100);
    }

    boolean manyFocusAreasSupport() {return _manyFocusAreasSupport;}

    /**
     * Prefers continuous-picture over continuous-video. If the camera supports neither, the
     * parameters are written back with the focus mode unchanged.
     */
    void setContinuousFocusMode() {
        final List<String> supportedFocusModes = _camera.getParameters().getSupportedFocusModes();
        final Camera.Parameters parameters = _camera.getParameters();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        _camera.setParameters(parameters);
    }

    void setExposureCompensationPercent(int percent) {
        // The guard checks AE lock support rather than any exposure setting, and a percent outside
        // 0 to 100 is ignored without notice.
        if(!_autoExposureLockSupport) return;
        if(percent < 0 || percent > 100) return;

        final int exposureCompensationRange = _maxExposureCompensation - _minExposureCompensation;
        // Integer division truncates. For a range of -12 to 12, 25% gives -12 + 600/100 = -6, and
        // 30% gives -12 + 720/100 = -5.
        final int exposureCompensation = _minExposureCompensation + ((exposureCompensationRange * percent) / 100);
        final Camera.Parameters parameters = _camera.getParameters();
        parameters.setExposureCompensation(exposureCompensation);
        _camera.setParameters(parameters);
    }

    void setFlashMode(final FlashLightMode flashLightMode) {
        String flashMode = Camera.Parameters.FLASH_MODE_OFF;
        // Each enum constant is mapped, and the OFF default only stays if no case matches. A null
        // argument throws NullPointerException at the switch.
        switch (flashLightMode) {
            case FLASH_MODE_OFF:
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case FLASH_MODE_ON:
                flashMode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case FLASH_MODE_TORCH:
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
        }
        final Camera.Parameters parameters = _camera.getParameters();
        parameters.setFlashMode(flashMode);
        _camera.setParameters(parameters);
    }

    void setFocusMode(final FocusMode value) {
        String focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
        // Works like setFlashMode: each constant maps to the camera string of the same name, and
        // null throws at the switch.
        switch (value) {
            case FOCUS_MODE_FIXED:
                focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case FOCUS_MODE_CONTINUOUS_VIDEO:
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
            case FOCUS_MODE_CONTINUOUS_PICTURE:
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                break;
        }
        final Camera.Parameters parameters = _camera.getParameters();
        parameters.setFocusMode(focusMode);
        _camera.setParameters(parameters);
    }

    /**
     * pointX and pointY are fractions of the display size, 0 to 1, not pixels.
     */
    void setFocusPoint(float pointX, float pointY) {
        if (DEBUG)
            Log.e(LOG_TAG, "CaptureDeviceConfig.setFocusPoint _manyFocusAreasSupport=" + _manyFocusAreasSupport);
        if (!_manyFocusAreasSupport)
            return;
        _focusAtPoint.set(pointX, pointY);
        final Camera.Parameters p = _camera.getParameters();
        // Example: on a 1080×1920 display with a 64 px square, pointX 0.5 gives x=540 and
        // left/right 508/572. These map to 508×2000/1080−1000 = −60 and 59. Multiplying before
        // dividing keeps integer precision.
        final Rect focusArea = calculateTapArea((int) (_containerViewWidth * pointX), (int) (_containerViewHeight * pointY));
        // Camera focus areas use a -1000..1000 coordinate space on both axes.
        _focusArea.rect.set(
                focusArea.left * 2000 / _containerViewWidth - 1000,
                focusArea.top * 2000 / _containerViewHeight - 1000,
                focusArea.right * 2000 / _containerViewWidth - 1000,
                focusArea.bottom * 2000 / _containerViewHeight - 1000);
        final List<String> supportedFocusModes = p.getSupportedFocusModes();
        boolean autoFocusModeSupported = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (autoFocusModeSupported) {
            // Any focus run still going is cancelled before the mode switches to auto, so the
            // autoFocus started below is a fresh attempt.
            _camera.cancelAutoFocus();
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        p.setFocusAreas(_focusAreas);
        // A refused parameter set is ignored, and autoFocus still starts, using whatever settings
        // the camera kept.
        try {
            _camera.setParameters(p);
        } catch (Exception ignored) {
        }
        if (autoFocusModeSupported)
            _camera.autoFocus(_autoFocusCallback);
    }

    void setZoom(float zoomScaledTo1) {
        if (!_zoomSupported) return;
        final Camera.Parameters parameters = _camera.getParameters();
        // The fraction is first cut to whole percent. With _maxZoom 60, 0.5 gives 50×60/100 = 30.
        final int zoom = (int) (100f * zoomScaledTo1) * _maxZoom / 100;
        final int currentZoom = parameters.getZoom();
        // Only 0 ≤ zoom < _maxZoom is applied. With _maxZoom 60, an input of 1.0 gives 60 and
        // leaves the zoom unchanged.
        if (zoom >= 0 && zoom < _maxZoom) {
            parameters.setZoom(zoom);
            _camera.setParameters(parameters);
        }
        if (DEBUG)
            Log.e(LOG_TAG, "setZoom: zoomScaledTo1="+zoomScaledTo1+", cameraZoom="+zoom+", currentZoom="+currentZoom);
    }

    enum FlashLightMode {FLASH_MODE_OFF, FLASH_MODE_ON, FLASH_MODE_TORCH;}

    enum FocusMode {FOCUS_MODE_FIXED, FOCUS_MODE_CONTINUOUS_VIDEO, FOCUS_MODE_CONTINUOUS_PICTURE;}

    /**
     * Receives the autofocus outcome along with the fractional point that was passed to
     * setFocusPoint.
     */
    interface DeviceListener { void onCameraFocus(boolean completed, float pointX, float pointY);}
}
