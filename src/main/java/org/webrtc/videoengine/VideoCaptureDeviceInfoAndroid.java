/*
 * Enumerates the device's cameras through the android.hardware.Camera API. It opens each camera
 * once to record its orientation, facing, an identifier built from index, facing and orientation,
 * and one capability per preview size, all at the camera's highest preview frame rate. The factory
 * returns null when any camera fails to open or be queried, so callers get either a fully built
 * list or nothing. Lookups by identifier then return capabilities, or attach a native capture
 * handle to the stored record. Static helpers choose a preview frame-rate range and report flash
 * and focus support, taking parameters from the VideoCapture singleton when it exists instead of
 * opening cameras.
 */
package org.webrtc.videoengine;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoCaptureDeviceInfoAndroid {
    private static boolean DEBUG = VideoCapture.DEBUG;
    private static String LOG_TAG = "vie@cap:dev_info";

    /**
     * Filled by GetSupportedModes; each flag stays false unless a matching mode string is listed.
     */
    static class VideoCaptureSupportedMode {
        boolean flashModeOn;
        boolean flashModeAuto;
        boolean torchModeOn;
        boolean torchModeAuto;
        boolean focusModeManual;
        boolean focusModeLocked;
        boolean focusModeAuto;
        boolean focusModeContinuousAuto;

        public VideoCaptureSupportedMode() {
            this.flashModeOn = false;
            this.flashModeAuto = false;
            this.torchModeOn = false;
            this.torchModeAuto = false;
            this.focusModeManual = false;
            this.focusModeLocked = false;
            this.focusModeAuto = false;
            this.focusModeContinuousAuto = false;
        }
    }

    /**
     * One record per camera; nativeCapture stays 0 until prepareDevice stores a handle.
     */
    public class AndroidVideoCaptureDevice {
        public CaptureCapabilityAndroid[] captureCapabilities;
        public boolean frontCamera;
        public String deviceUniqueName;
        public int cameraOrientation;
        public int index;
        public long nativeCapture;
    }

    private int id;
    // info about all available cameras and their capabilities
    private List<AndroidVideoCaptureDevice> deviceInfoList;
    /**
     * Once true, a second init returns at once without rescanning cameras.
     */
    private boolean inited = false;

    /**
     * Private, so instances come only from the factory, which runs init.
     */
    private VideoCaptureDeviceInfoAndroid(int id){
        this.id = id;
        this.deviceInfoList = new ArrayList<AndroidVideoCaptureDevice>();
    }

    /**
     * Delegates to the instance returned by VideoCapture.Get().
     */
    static void CloseDevice(AndroidVideoCaptureDevice device){
        VideoCapture.Get().closeDevice(device);
    }

    public static VideoCaptureDeviceInfoAndroid CreateVideoCaptureDeviceInfoAndroid(int in_id) {
        VideoCaptureDeviceInfoAndroid self = new VideoCaptureDeviceInfoAndroid(in_id);
        boolean result = self.init();
        if (DEBUG) {
            Log.e(LOG_TAG, 
                  new StringBuilder().append("CreateVideoCaptureDeviceInfoAndroid: result=").append(result).toString());
        }
        // Callers must handle null, which means enumeration threw part way.
        return result ? self : null;
    }

    //
    // get supported modes
    //
    static VideoCaptureSupportedMode GetSupportedModes(String deviceUniqueName) {
        Parameters params = null;
        VideoCapture videoCapture = VideoCapture.Get();
        if (DEBUG) {
            StringBuilder statement = new StringBuilder();
            statement.append("GetSupportedModes: videoCapture=").append(videoCapture)
                     .append(", deviceUid=").append(deviceUniqueName);
            Log.e(LOG_TAG, statement.toString());
        }
        try {
            int count = Camera.getNumberOfCameras();
            // The loop stops at the first non-null parameters.
            for (int i = 0; (i < count) && ((params == null)); i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (videoCapture == null) {
                    Camera camera = Camera.open(i);
                    try {
                        String stableUniqueName = getCameraDeviceUid(i, info);
                        if (deviceUniqueName.equalsIgnoreCase(stableUniqueName)) {
                            params = camera.getParameters();
                        }
                    } finally {
                        // Released in finally so a failed getParameters does not leave the camera
                        // held.
                        camera.release();
                    }
                } else {
                    params = videoCapture.getCameraParameters(deviceUniqueName);
                }
            }
            //
            // parameters found for the device
            //
            if (params != null) {
                VideoCaptureSupportedMode modeInfo = new VideoCaptureSupportedMode();
                List<String> flashModes;
                List<String> focusModes;
                //
                // check the supported flash modes
                //
                flashModes = params.getSupportedFlashModes();
                // The camera API returns null when no flash modes are supported, so an empty list
                // keeps the loop below safe.
                if (flashModes == null) {
                    flashModes = new ArrayList<String>();
                }
                focusModes = params.getSupportedFocusModes();
                for (String mode : flashModes) {
                    if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                        modeInfo.flashModeOn = true;
                    } else if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                    } else if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                        modeInfo.flashModeAuto = true;
                    } else if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                        modeInfo.torchModeOn = true;
                    }
                }
                // Folds auto and torch into flashModeOn, e.g. a camera listing only auto and torch
                // reports flashModeOn true.
                modeInfo.flashModeOn = modeInfo.flashModeOn |
                                       modeInfo.flashModeAuto |
                                       modeInfo.torchModeOn;
                //
                // check the supported focus modes
                //
                for (String mode : focusModes) {
                    if (mode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        modeInfo.focusModeAuto = true;
                    } else if (mode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    } else if (mode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        // Continuous video and continuous picture both set the same flag.
                        modeInfo.focusModeContinuousAuto = true;
                    } else if (mode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        modeInfo.focusModeContinuousAuto = true;
                    }
                }
                if (DEBUG) {
                    StringBuilder statement = new StringBuilder();
                    statement.append("GetSupportedModes: flashMode = ").append(modeInfo.flashModeOn);
                    Log.e(LOG_TAG, statement.toString());
                    statement = new StringBuilder();
                    statement.append("GetSupportedModes: supportedFocusMode = ").append(params.getFocusMode());
                    Log.e(LOG_TAG, statement.toString());
                }
                return modeInfo;
            }
        } catch (Exception e) {
            if (DEBUG) {
                StringBuilder message = new StringBuilder();
                message.append("GetSupportedModes: error: ").append(e.getMessage());
                Log.e(LOG_TAG, message.toString());
            }
        }
        return null;
    }

    /**
     * Builds one capability per preview size in the camera's list order, all sharing one rate,
     * e.g. sizes 640x480 and 1280x720 with a top range of 30000 give two entries at 30 fps.
     */
    private void addDeviceInfo(AndroidVideoCaptureDevice deviceInfo, Camera.Parameters params) {

        List<Size> sizes = params.getSupportedPreviewSizes();

        int maxFPS = getMaxFps(params);

        deviceInfo.captureCapabilities = new CaptureCapabilityAndroid[sizes.size()];

        for(int i = 0; i < sizes.size(); i++){
            Size s = sizes.get(i);
            deviceInfo.captureCapabilities[i] = new CaptureCapabilityAndroid();
            deviceInfo.captureCapabilities[i].height = s.height;
            deviceInfo.captureCapabilities[i].width = s.width;
            deviceInfo.captureCapabilities[i].maxFPS = maxFPS;

            if (DEBUG) {
                Log.e(LOG_TAG, 
                      String.format("addDeviceInfo: device(%d): w=%d, h=%d, fps=%d", 
                      i,
                      s.width, 
                      s.height, 
                      maxFPS));
            }
        }
    }

    /**
     * Deterministic for a given camera, e.g. "Camera 1, Facing front orientation:270", so init and
     * GetSupportedModes build matching strings.
     */
    private static String getCameraDeviceUid(int id, CameraInfo info) {
        boolean frontCamera = info.facing == CameraInfo.CAMERA_FACING_FRONT;
        String cameraDescription = frontCamera ? "front" : "back";
        String deviceUniqueName = String.format("Camera %d, Facing %s orientation:%d", id, cameraDescription, info.orientation);
        return deviceUniqueName;
    }

    /**
     * Scales fps to the camera's thousandths and returns the narrowest supported [min, max] range
     * containing it. Otherwise it falls back to the range with the largest max when the wanted
     * rate exceeds half of that max, else to the range with the smallest min. With ranges
     * [15000,15000], [7500,30000] and [30000,30000], fps 15 gives [15000,15000], while fps 60
     * finds no match and, since 60000 > 15000, gives [7500,30000].
     */
    static int[] getIntervalForFps(Camera.Parameters params, int fps) {
        int fpsWanted = fps * 1000;
        int fpsMin = 0;
        int fpsMax = 0;
        int fpsMaxKnown = 0;
        int fpsMinAll = Integer.MAX_VALUE;
        int[] fpsExact = new int[2];
        int[] fpsMaxRange = new int[2];
        int[] fpsMinRange = new int[2];
        // Width of the best containing range so far; MAX_VALUE lets the first containing range
        // win.
        int fpsLineLength = Integer.MAX_VALUE;

        fpsExact[0] = 0;
        fpsExact[1] = 0;
        fpsMaxRange[0] = 0;
        fpsMaxRange[1] = 0;
        fpsMinRange[0] = 0;
        fpsMinRange[1] = 0;

        List<int[]> supportedFpsRanges = params.getSupportedPreviewFpsRange();

        if (supportedFpsRanges != null) {
            Iterator<int[]> itor = supportedFpsRanges.iterator();
            while (itor.hasNext()) {
                int[] value = itor.next();
                //
                // check for exact match
                //
                fpsMin = value[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                fpsMax = value[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                // The strict comparison keeps the earliest of equally narrow ranges.
                if ((fpsMax - fpsMin) < fpsLineLength) {
                    if ((fpsMin <= fpsWanted) && (fpsWanted <= fpsMax)) {
                        fpsExact[0] = fpsMin;
                        fpsExact[1] = fpsMax;
                        fpsLineLength = fpsMax - fpsMin;
                    }
                }
                //
                // extract max known min max
                //
                if (fpsMaxKnown < fpsMax) {
                    fpsMaxKnown = fpsMax;
                    fpsMaxRange[0] = fpsMin;
                    fpsMaxRange[1] = fpsMax;
                }
                if (fpsMinAll > fpsMin) {
                    fpsMinAll = fpsMin;
                    fpsMinRange[0] = fpsMin; 
                    fpsMinRange[1] = fpsMax;
                }
            }
        }
        // [0,0] means no range contained the wanted rate; with no ranges listed at all, the
        // fallbacks are still [0,0] and that is returned.
        if ((fpsExact[0] == 0) && (fpsExact[1] == 0)) {
            //
            // no exact match, determine closest to fps required, or even a default
            //
            if (fpsWanted > (fpsMaxKnown / 2)) {
                fpsExact[0] = fpsMaxRange[0];
                fpsExact[1] = fpsMaxRange[1];
            } else {
                fpsExact[0] = fpsMinRange[0];
                fpsExact[1] = fpsMinRange[1];
            }
        }
        if (DEBUG) {
            Log.e(LOG_TAG, 
                  String.format("getIntervalForFps: fps=%d, fpsMin=%d, fpsMax=%d", 
                  fpsWanted, 
                  fpsExact[0], 
                  fpsExact[1]));
        }
        return fpsExact;
    }

    /**
     * Takes the largest max across all ranges and converts it from thousandths, truncating, e.g.
     * 29970 gives 29. A missing list, an empty list or all-zero maxima yield 25.
     */
    static int getMaxFps(Camera.Parameters params) {
        int maxFPS = 0;
        // When the FPS range is not known, default to 25 fps.
        List<int[]> supportedFpsRanges = params.getSupportedPreviewFpsRange();
        if (supportedFpsRanges != null) {
            Iterator<int[]> itor = supportedFpsRanges.iterator();
            while (itor.hasNext()) {
                int[] value = itor.next();
                if (value[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > maxFPS){
                    maxFPS = value[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                }
            }
        } else {
            maxFPS = 25000;
        }
        if (maxFPS > 0) {
            maxFPS = maxFPS / 1000;
        } else {
            maxFPS = 25;
        }
        return maxFPS;
    }

    /**
     * Opens cameras in index order and releases each in finally. A record is added only after its
     * query succeeds. Any exception stops enumeration and returns false, leaving earlier records
     * in the list.
     */
    private boolean init() {
        if (inited) {
            return true;
        }
        int numCameras = 0;
        try {
            numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++) {
                AndroidVideoCaptureDevice deviceInfo = new AndroidVideoCaptureDevice();
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                deviceInfo.index = i;
                deviceInfo.cameraOrientation = info.orientation;
                deviceInfo.frontCamera = info.facing == CameraInfo.CAMERA_FACING_FRONT;
                deviceInfo.deviceUniqueName = getCameraDeviceUid(i, info);
                Camera camera = Camera.open(i);
                try {
                    Parameters parameters = camera.getParameters();
                    //
                    // query capabilities per device
                    //
                    addDeviceInfo(deviceInfo, parameters);
                } finally {
                    camera.release();
                }
                this.deviceInfoList.add(deviceInfo);
            }
            inited = true;
        } catch (Exception ex) {
            inited = false;
        }
        return inited;
    }

    /**
     * Matching here is exact and case-sensitive, unlike GetSupportedModes; returns null when no
     * record matches.
     */
    CaptureCapabilityAndroid[] GetCapabilityArray(String deviceUniqueName){
        for (AndroidVideoCaptureDevice device: deviceInfoList){
            if(device.deviceUniqueName.equals(deviceUniqueName)){
                return device. captureCapabilities;
            }
        }
        return null;
    }

    /**
     * Positions follow camera indexes, because init adds records in index order and the factory
     * returns an instance only when every camera was added.
     */
    String GetDeviceUniqueName(int deviceNumber){
        if(deviceNumber < 0 || deviceNumber >= deviceInfoList.size()){
            return null;
        }
        return deviceInfoList.get(deviceNumber).deviceUniqueName;
    }

    int GetNumberOfDevices(){
        return deviceInfoList.size();
    }

    /**
     * Stores the handle on the first record whose identifier matches exactly and returns that
     * stored record itself; returns null when none matches.
     */
    AndroidVideoCaptureDevice prepareDevice(long _nativeCapture, String deviceUniqueName) {
        AndroidVideoCaptureDevice deviceToPrepare = null;
        for (AndroidVideoCaptureDevice device : deviceInfoList) {
            if(device.deviceUniqueName.equals(deviceUniqueName)) {
                device.nativeCapture = _nativeCapture;
                deviceToPrepare = device;
                break;
            }
        }
        return (deviceToPrepare != null) ? deviceToPrepare : null;
    }
}
