/*
 * Runs its own render thread for the life of the TextureView's surface: onSurfaceTextureAvailable
 * starts it and onSurfaceTextureDestroyed stops and joins it. The thread builds an EGL context for
 * GL ES 2.0 on the SurfaceTexture. Each frame it sets up a newly assigned controller, clears the
 * screen, passes new FFT and waveform frames to the controller's current scene and draws it. Other
 * threads reach it only by replacing the volatile controller, frame and size fields, which the
 * loop reads once per frame.
 */
package com.velrotia.musicrapbeatmaker.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.TextureView;

import com.velrotia.musicrapbeatmaker.NITYASWARUP_FFTFrame;
import com.velrotia.musicrapbeatmaker.NITYASWARUP_WaveFormFrame;

/**
 * Draws the controller's current scene into a TextureView from its own GL ES 2.0 thread at about
 * 60 fps, handing the scene the latest frames from the Visualizer.
 */
public class NITYASWARUP_VisualizerRenderer implements TextureView.SurfaceTextureListener, Runnable {

    private final Context mContext;
    private volatile NITYASWARUP_SceneController mSceneController;
    private volatile NITYASWARUP_WaveFormFrame mWaveFormFrame;
    private volatile NITYASWARUP_FFTFrame mFFTFrame;
    private volatile int mWidth;
    private volatile int mHeight;
    private volatile boolean mRunning;
    private SurfaceTexture mSurfaceTexture;
    private Thread mThread;

    /** n is half the capture size, the length of the frames that will arrive. */
    public NITYASWARUP_VisualizerRenderer(Context context, int n) {
        mContext = context;
    }

    public void setSceneController(NITYASWARUP_SceneController controller) {
        mSceneController = controller;
    }

    public void updateWaveFormFrame(NITYASWARUP_WaveFormFrame frame) {
        mWaveFormFrame = frame;
    }

    public void updateFFTFrame(NITYASWARUP_FFTFrame frame) {
        mFFTFrame = frame;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Written before start(), so the new thread sees the surface.
        mSurfaceTexture = surface;
        mWidth = width;
        mHeight = height;
        mRunning = true;
        mThread = new Thread(this, "VisualizerRenderer");
        mThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The loop sees this after its current frame; join then waits for the EGL teardown, so
        // returning true, which lets the SurfaceTexture be released, happens only once the thread
        // no longer renders to it.
        mRunning = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void run() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written at index 0 and the minor at index 1.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], mSurfaceTexture,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);

        NITYASWARUP_SceneController setupDone = null;
        NITYASWARUP_FFTFrame lastFFT = null;
        NITYASWARUP_WaveFormFrame lastWave = null;
        while (mRunning) {
            long start = SystemClock.uptimeMillis();
            int width = mWidth, height = mHeight;
            NITYASWARUP_SceneController controller = mSceneController;
            // onSetup runs on this GL thread once per controller instance and only once the
            // surface has a size; setting a different controller sets it up again, while a later
            // size change does not.
            if (controller != null && controller != setupDone && width > 0 && height > 0) {
                controller.onSetup(mContext, width, height);
                setupDone = controller;
            }
            // The viewport is set every frame, so a size from onSurfaceTextureSizeChanged takes
            // effect on the next frame.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            NITYASWARUP_GLScene scene = setupDone == null ? null : setupDone.getCurrentScene();
            if (scene != null) {
                NITYASWARUP_FFTFrame fft = mFFTFrame;
                NITYASWARUP_WaveFormFrame wave = mWaveFormFrame;
                // Frames are compared by reference, so a scene is fed each captured frame once
                // even though it draws many times between captures.
                if (fft != null && fft != lastFFT) scene.updateFFT(fft);
                if (wave != null && wave != lastWave) scene.updateWaveForm(wave);
                lastFFT = fft;
                lastWave = wave;
                scene.draw();
            }
            EGL14.eglSwapBuffers(display, surface);
            // A 16 ms budget: a frame that took 5 ms sleeps 11, and one that took 20 ms goes on at
            // once.
            long wait = 16 - (SystemClock.uptimeMillis() - start);
            if (wait > 0) SystemClock.sleep(wait);
        }

        // The context is unbound before the surface and the context are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }
}
