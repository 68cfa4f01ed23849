/*
 * Draws native video frames in a GLSurfaceView that acts as its own Renderer. The owning code
 * registers or clears a native renderer handle. A ReentrantLock shared by the UI thread and the GL
 * thread guards that handle and the enable flag, so a draw never sees them change halfway. Window
 * attach, detach and visibility changes are passed on to the native side. The static GLES version
 * chosen in the constructor steers both the EGL config chooser and the context factory.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Process;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that draws native frames at most once every frameIntervalMs and clears to black while
 * there is no native renderer, rendering is disabled, or no surface exists yet.
 */
public class RenderView extends GLSurfaceView
    implements GLSurfaceView.Renderer {

    /**
     * Static, so it is shared by every RenderView. 41 ms is about 24 frames per second.
     */
    private static int frameIntervalMs = 41;
    /**
     * Static and overwritten by each constructor. ContextFactory and ConfigChooser read it when
     * the GL thread creates the context.
     */
    private static int glesVersion = 1;
    private long  _prevDrawTimeMs;
    private boolean _surfaceCreated = false;
    private boolean _threadPrioritySet;
    /**
     * Shared by the UI thread (register, enable, attach) and the GL thread (draw), so the handle
     * cannot change while a native call uses it.
     */
    private ReentrantLock _nativeFunctionLock;
    /**
     * Zero means no native renderer is registered; draws then only clear the screen.
     */
    private long _nativeRender;
    private boolean _renderingEnabled;

    private int _viewWidth;
    private int _viewHeight;

    private static native boolean nativeUseShaders();
    private native void nativeOnDrawFrame(
        long nativeRender,
        int viewWidth,
        int viewHeight);
    private native void nativeOnAttachedToWindow(long nativeRender);
    private native void nativeOnDetachedFromWindow(long nativeRender);

    public RenderView(Context context) {
        super(context);
        _nativeFunctionLock = new ReentrantLock();
        _nativeRender = 0;
        _renderingEnabled = false;
        _viewWidth = 0;
        _viewHeight = 0;
        _threadPrioritySet = false;
        _prevDrawTimeMs = 0;
        // Set before the factories are installed, because they read this value when the GL context
        // is later created.
        glesVersion = nativeUseShaders() ? 2 : 1;

        super.setEGLContextFactory(new ContextFactory());
        super.setEGLConfigChooser(new ConfigChooser());
        super.setRenderer(this);
        // Frames are requested all the time, and the sleep in onDrawFrame sets the real pace.
        super.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPreserveEGLContextOnPause(false);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Example: with a 41 ms interval and 10 ms since the last frame, the thread sleeps 31 ms.
        // If the elapsed time is zero or negative, the sleep works out to 0 ms.
        int msSinceLastDraw = (int)(System.currentTimeMillis() - _prevDrawTimeMs);
        if (msSinceLastDraw < frameIntervalMs) {
            try {
                Thread.sleep(frameIntervalMs - (msSinceLastDraw > 0 ? msSinceLastDraw : frameIntervalMs));
            } catch (InterruptedException ignored) {

            }
        }

        // Runs on the GL thread, so the priority is raised there once, on the first frame.
        if (!_threadPrioritySet) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            } catch (Exception ignored) {
            }

            _threadPrioritySet = true;
        }
        // Held across the native draw, so register, deregister and enable calls wait until the
        // frame is done.
        _nativeFunctionLock.lock();
        if (_nativeRender == 0 || !_renderingEnabled || !_surfaceCreated) {
            gl.glViewport(0, 0, _viewWidth, _viewHeight);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        } else {
            nativeOnDrawFrame(_nativeRender, _viewWidth, _viewHeight);
        }
        _nativeFunctionLock.unlock();
        // Taken after drawing, so the next wait is measured from the end of this frame.
        _prevDrawTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Called on the GL thread; the size is used for the black-clear viewport and passed to the
        // native draw.
        _viewWidth = width;
        _viewHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        _surfaceCreated = true;
    }

    protected void RegisterNativeObject(long nativeRenderer){
        _nativeFunctionLock.lock();
        _nativeRender = nativeRenderer;
        _nativeFunctionLock.unlock();
    }

    protected void DeRegisterNativeObject() {
        _nativeFunctionLock.lock();
        _nativeRender = 0;
        _nativeFunctionLock.unlock();
    }

    protected void SetMaxRenderFps(int framesPerSecond) {
        if (framesPerSecond > 0) {
            // Example: 30 fps gives 1000/30 = 33 ms. Zero or negative values are ignored, which
            // avoids dividing by zero. The change applies to all views.
            frameIntervalMs = 1000 / framesPerSecond;
        }
    }

    protected void EnableRendering(boolean enable) {
        _nativeFunctionLock.lock();
        _renderingEnabled = enable;
        _nativeFunctionLock.unlock();
    }

    protected void PulseRendering() {
        // Does nothing until onSurfaceCreated has run.
        if (_surfaceCreated) {
            super.requestRender();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachNativeContext(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachNativeContext(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Visible counts as attached. Any other visibility is handled as a detach.
        attachNativeContext(visibility == View.VISIBLE);
    }

    /**
     * Attach calls native code right away on the calling thread, under the lock. Detach is queued
     * to the GL thread, and the queued runnable reads _nativeRender when it runs, not when it is
     * queued.
     */
    private void attachNativeContext(final boolean attached) {
        _nativeFunctionLock.lock();
        if (0 != _nativeRender){
            if (attached) {
                nativeOnAttachedToWindow(_nativeRender);
            } else {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnDetachedFromWindow(_nativeRender);
                    }
                });
            }
        }
        _nativeFunctionLock.unlock();
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * Passed as an attribute key with glesVersion as its value.
         */
        private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Key/value pairs ended by EGL_NONE, which the EGL API requires.
            final int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, glesVersion, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("ContextFactory eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

        /**
         * Calls eglGetError again and again until it returns EGL_SUCCESS. The errors it reads are
         * thrown away, and prompt is never used.
         */
        private static void checkEglError(final String prompt, final EGL10 egl) {
            while (true) {
                final int error = egl.eglGetError();
                if (error == EGL10.EGL_SUCCESS) {
                    break;
                }
            }
        }
    }
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

        /**
         * Uses two passes: the first call only counts matching configs, and the second fills an
         * array of that size. The request asks for at least 4 bits per colour. The loop then
         * returns the first config that is exactly 5-6-5 with no alpha, or null if there is none.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            final int EGL_OPENGL_ES2_BIT = 4;
            final int EGL_OPENGL_ES_BIT = 1;
            final int[] attributes_to_fill = {
                    EGL10.EGL_RED_SIZE, 4,
                    EGL10.EGL_GREEN_SIZE, 4,
                    EGL10.EGL_BLUE_SIZE, 4,
                    EGL10.EGL_RENDERABLE_TYPE,
                    (glesVersion == 1) ? EGL_OPENGL_ES_BIT : EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            final int[] num_config = new int[1];
            egl.eglChooseConfig(display, attributes_to_fill, null, 0,
                    num_config);
            final int numConfigs = num_config[0];
            if (numConfigs <= 0) {
                // Thrown when no config offers at least 4-bit colour for the requested GLES
                // version.
                throw new IllegalArgumentException("No configs match configSpec");
            }
            final EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, attributes_to_fill, configs, numConfigs,
                    num_config);
            for (int i = 0; i < numConfigs; i++) {
                final EGLConfig config = configs[i];
                final int d = findConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                final int s = findConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= 0) && (s >= 0)) {
                    final int r = findConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    final int g = findConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    final int b = findConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    final int a = findConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == 5) && (g == 6) && (b == 5) && (a == 0)) {
                        return config;
                    }
                }
            }
            return null;
        }

        /**
         * Returns defaultValue when EGL cannot read the attribute, so a failed query looks like a
         * zero size.
         */
        private static int findConfigAttrib(final EGL10 egl,
                                            final EGLDisplay display,
                                            final EGLConfig config,
                                            final int attribute, final int defaultValue) {
            final int[] value = new int[1];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            return defaultValue;
        }
    }

}
