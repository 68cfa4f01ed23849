/*
 * Drives camera capture the way the video engine calls it, against Robolectric's ShadowCamera. Two
 * camera infos are registered, back at index 0 and front at index 1, and VOIP is initialised
 * before the device info is created. The device prepared from index 1's unique name must be
 * front-facing. Capture is then attached to a preview frame, the preview's surface callbacks are
 * fired by hand, and start and stop must both return 0.
 */
package org.webrtc.videoengine;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.flat.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video capture as the engine drives it: the cameras listed, capture started into the preview
 * surface and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {
    @Test
    public void camerasAreListedAndCaptureStartsAndStops() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        App.getVoip().manualInit(App.getInstance());

        VideoCaptureDeviceInfoAndroid info = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0);
        assertEquals(2, info.GetNumberOfDevices());
        VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device = info.prepareDevice(7, info.GetDeviceUniqueName(1));
        assertTrue(device.frontCamera);

        FrameLayout preview = new FrameLayout(Robolectric.buildActivity(MainActivity.class).setup().get());
        VideoCapture capture = VideoCapture.Get();
        capture.SetParentFrameForCameraSurface(true, preview);
        // SetParentFrameForCameraSurface has added the camera's SurfaceView as the frame's first
        // child.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // Robolectric creates no real surface, so each registered holder callback's surfaceCreated
        // is invoked by hand, as if the preview surface had appeared.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(0, capture.StartCapture(device, 320, 240, 15));
        assertNotNull(capture.GetCaptureDeviceConfig());
        assertEquals(0, capture.StopCapture());
        // Passing null detaches the preview again after capture has stopped.
        capture.SetParentFrameForCameraSurface(true, null);
    }
}
