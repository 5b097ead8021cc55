package com.velrotia.musicrapbeatmaker.render;

import android.content.Context;

import com.velrotia.musicrapbeatmaker.NITYASWARUP_FFTFrame;
import com.velrotia.musicrapbeatmaker.NITYASWARUP_WaveFormFrame;

/** Base of a scene drawn by the renderer. All calls come on the render thread. */
public abstract class NITYASWARUP_GLScene {

    protected final Context mContext;
    protected final int mWidth;
    protected final int mHeight;

    public NITYASWARUP_GLScene(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    public void updateFFT(NITYASWARUP_FFTFrame frame) {
    }

    public void updateWaveForm(NITYASWARUP_WaveFormFrame frame) {
    }

    public abstract void draw();
}
