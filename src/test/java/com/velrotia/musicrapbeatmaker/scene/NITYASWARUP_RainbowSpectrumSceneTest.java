package com.velrotia.musicrapbeatmaker.scene;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.velrotia.musicrapbeatmaker.NITYASWARUP_FFTFrame;
import com.velrotia.musicrapbeatmaker.render.NITYASWARUP_SceneController;
import com.velrotia.musicrapbeatmaker.render.NITYASWARUP_VisualizerRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric never makes a TextureView's surface available, so the test makes that framework
 * call itself; the render thread then runs on Robolectric's EGL/GL stand-ins (they draw nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class NITYASWARUP_RainbowSpectrumSceneTest {

    @Test
    public void frameHandedToRendererBecomesBarHeights() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set up as the recorder screen does: the controller starts with the rainbow scene.
        NITYASWARUP_SceneController controller = new NITYASWARUP_SceneController() {
            @Override
            public void onSetup(Context c, int width, int height) {
                changeScene(new NITYASWARUP_RainbowSpectrumScene(c, width, height));
            }
        };
        NITYASWARUP_VisualizerRenderer renderer = new NITYASWARUP_VisualizerRenderer(context, 4);
        renderer.setSceneController(controller);

        // DC -128, Nyquist 5 (not a bar), bin 1 = 3+4i, bin 2 = 0, bin 3 = 127+127i.
        byte[] fft = {-128, 5, 3, 4, 0, 0, 127, 127};
        // The first capture can come before the surface exists: the renderer must keep it.
        renderer.updateFFTFrame(new NITYASWARUP_FFTFrame(fft, 0, fft.length));
        renderer.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 600);

        try {
            float max = (float) (128 * Math.sqrt(2));
            assertArrayEquals(new float[]{128 / max, 5 / max, 0f, 127 / 128f}, heightsAfter(controller, 0), 1e-5f);

            // The loop goes on drawing and takes each newer capture.
            renderer.updateFFTFrame(new NITYASWARUP_FFTFrame(new byte[]{0, 0, 0, -6, 8, 0}, 0, 6));
            assertArrayEquals(new float[]{0f, 6 / max, 8 / max}, heightsAfter(controller, 4), 1e-5f);
        } finally {
            renderer.onSurfaceTextureDestroyed(null);
        }
    }

    /** Waits up to 5 s for the render thread to give the scene bars of a length other than old. */
    static float[] heightsAfter(NITYASWARUP_SceneController controller, int old) throws InterruptedException {
        float[] heights = new float[old];
        for (int i = 0; i < 500 && heights.length == old; i++) {
            Thread.sleep(10);
            NITYASWARUP_RainbowSpectrumScene scene = (NITYASWARUP_RainbowSpectrumScene) controller.getCurrentScene();
            if (scene != null) heights = scene.mHeights;
        }
        return heights;
    }
}
