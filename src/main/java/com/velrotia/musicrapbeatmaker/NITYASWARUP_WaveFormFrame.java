/*
 * Holds a private copy of len waveform bytes starting at offset, and rejects ranges that run past
 * the array's end.
 */
package com.velrotia.musicrapbeatmaker;

public class NITYASWARUP_WaveFormFrame {

    private byte[] mRawWaveForm;

    public NITYASWARUP_WaveFormFrame(byte[] raw, int offset, int len) {
        if ((offset + len) > raw.length) throw new RuntimeException("Illegal offset and len");
        mRawWaveForm = new byte[len];
        System.arraycopy(raw, offset, mRawWaveForm, 0, len);
    }

    public byte[] getRawWaveForm() {
        return mRawWaveForm;
    }
}
