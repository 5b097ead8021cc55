package com.velrotia.musicrapbeatmaker;

/** One Visualizer FFT capture, copied out of the capture buffer. */
public class NITYASWARUP_FFTFrame {

    private byte[] mRawFFT;

    /**
     * Copies raw bytes offset to offset+len into a private array. A range past the end throws.
     */
    public NITYASWARUP_FFTFrame(byte[] raw, int offset, int len) {
        if ((offset + len) > raw.length) throw new RuntimeException("Illegal offset and len");
        mRawFFT = new byte[len];
        System.arraycopy(raw, offset, mRawFFT, 0, len);
    }

    public byte[] getRawFFT() {
        return mRawFFT;
    }
}
