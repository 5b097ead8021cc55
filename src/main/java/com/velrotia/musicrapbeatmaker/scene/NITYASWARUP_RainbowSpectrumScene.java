/*
 * Turns a raw FFT byte frame into one height per bin and draws the heights as colored bars with
 * OpenGL ES 2.0. updateFFT builds a new heights array and swaps it into mHeights. draw takes that
 * reference once. On its first call with data, draw links the shader program and looks up its
 * attributes. On every call it refills an interleaved vertex buffer with two triangles per bar and
 * draws them all in one call, so it must run where the GL context is current.
 */
package com.velrotia.musicrapbeatmaker.scene;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.velrotia.musicrapbeatmaker.NITYASWARUP_FFTFrame;
import com.velrotia.musicrapbeatmaker.render.NITYASWARUP_GLScene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The FFT as one vertical bar per bin across the width, red at the low bins to violet at the high. */
public class NITYASWARUP_RainbowSpectrumScene extends NITYASWARUP_GLScene {

    private static final String VERTEX_SHADER = "attribute vec2 aPos; attribute vec3 aColor; varying vec3 vColor;"
            + " void main() { vColor = aColor; gl_Position = vec4(aPos, 0.0, 1.0); }";
    private static final String FRAGMENT_SHADER = "precision mediump float; varying vec3 vColor;"
            + " void main() { gl_FragColor = vec4(vColor, 1.0); }";
    /**
     * This is the largest magnitude a re/im byte pair can reach: hypot(-128, -128) = 128·√2 ≈
     * 181.02. Dividing by it keeps every height within 0..1.
     */
    private static final float MAX_MAGNITUDE = (float) (128 * Math.sqrt(2));

    /** Bar heights, 0..1 of the view height, one per bin; bin 0 is DC. */
    float[] mHeights = new float[0];
    /**
     * Zero until the first draw with data links the program; draw uses zero to mean "not built
     * yet".
     */
    private int mProgram;
    private int mPosAttr;
    private int mColorAttr;
    /**
     * Holds x, y, r, g, b floats for six vertices per bar. It is direct and in native order
     * because GL reads it from native memory.
     */
    private FloatBuffer mVertices;

    public NITYASWARUP_RainbowSpectrumScene(Context context, int width, int height) {
        super(context, width, height);
    }

    /** Visualizer FFT bytes: 0 is the DC real part, 1 the Nyquist, then re/im pairs for bins 1... */
    @Override
    public void updateFFT(NITYASWARUP_FFTFrame frame) {
        byte[] fft = frame.getRawFFT();
        // An n-byte frame gives n/2 heights: DC plus n/2 - 1 complex bins, and the Nyquist byte at
        // index 1 is not drawn. For example, 1024 bytes give 512 heights, and an empty frame gives
        // an empty array.
        float[] heights = new float[fft.length / 2];
        // DC has no imaginary part, so its height is the absolute real byte. The guard keeps a
        // zero-length frame from reading index 0.
        if (heights.length > 0) heights[0] = Math.abs(fft[0]) / MAX_MAGNITUDE;
        for (int k = 1; k < heights.length; k++) {
            // For example, bytes 30 and 40 give a hypot of 50, so the height is 50 / 181.02 ≈
            // 0.276.
            heights[k] = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]) / MAX_MAGNITUDE;
        }
        // A new array replaces the old one instead of being filled in place, so an array draw has
        // already taken is never changed under it.
        mHeights = heights;
    }

    @Override
    public void draw() {
        // The reference is read once, so the vertex loop and the vertex count both use the same
        // array.
        float[] heights = mHeights;
        int n = heights.length;
        if (n == 0) return;
        if (mProgram == 0) {
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(mProgram);
            mPosAttr = GLES20.glGetAttribLocation(mProgram, "aPos");
            mColorAttr = GLES20.glGetAttribLocation(mProgram, "aColor");
        }
        // Each bar needs 6 vertices × 5 floats = 30 floats, at 4 bytes each. For example, 512 bins
        // need 15360 floats (61440 bytes). The buffer is reallocated only when the bin count
        // changes.
        if (mVertices == null || mVertices.capacity() != n * 30) {
            mVertices = ByteBuffer.allocateDirect(n * 30 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        mVertices.clear();
        // Clip space is 2 units wide, so each bar gets a 2/n slot.
        float barWidth = 2f / n;
        for (int i = 0; i < n; i++) {
            // Hue rises from 0 (red) toward 270 (violet) with the bin index and never reaches 270.
            // For example, n = 4 gives hues 0, 67.5, 135 and 202.5.
            int c = Color.HSVToColor(new float[]{270f * i / n, 1f, 1f});
            float r = Color.red(c) / 255f, g = Color.green(c) / 255f, b = Color.blue(c) / 255f;
            // Each bar fills 80% of its slot. Its top is at -1 + 2·height, so a height of 0.5
            // reaches mid-screen.
            float x0 = -1f + i * barWidth, x1 = x0 + barWidth * 0.8f, y0 = -1f, y1 = -1f + 2f * heights[i];
            mVertices.put(new float[]{x0, y0, r, g, b, x1, y0, r, g, b, x1, y1, r, g, b,
                    x0, y0, r, g, b, x1, y1, r, g, b, x0, y1, r, g, b});
        }
        GLES20.glUseProgram(mProgram);
        // Setting the position to 0 and then 2 makes each attribute start at its own offset. The
        // 20-byte stride skips the five floats of one vertex.
        mVertices.position(0);
        GLES20.glVertexAttribPointer(mPosAttr, 2, GLES20.GL_FLOAT, false, 20, mVertices);
        mVertices.position(2);
        GLES20.glVertexAttribPointer(mColorAttr, 3, GLES20.GL_FLOAT, false, 20, mVertices);
        GLES20.glEnableVertexAttribArray(mPosAttr);
        GLES20.glEnableVertexAttribArray(mColorAttr);
        // Six vertices per bar, matching the 30 floats per bar written above.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, n * 6);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
