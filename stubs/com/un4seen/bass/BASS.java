/*
 * Stand-in for un4seen's BASS audio library (com.un4seen.bass.BASS). It decodes only RIFF/WAVE
 * files with 16-bit PCM, has no audio device and no DSP: effects and tempo/pitch are stored, not
 * applied. A playing channel's position advances with SystemClock.uptimeMillis().
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each stream, mixer and effect in static handle maps under the class lock, with one
 * last-error code per thread; a channel holds its whole PCM data in memory.
 */
public class BASS {
    public static final int BASS_ERROR_FILEOPEN = 2, BASS_ERROR_HANDLE = 5, BASS_ERROR_CREATE = 33,
            BASS_ERROR_DECODE = 38, BASS_ERROR_FILEFORM = 41, BASS_ERROR_ENDED = 45;
    public static final int BASS_SAMPLE_LOOP = 4, BASS_MUSIC_RAMP = 0x200, BASS_MUSIC_PRESCAN = 0x20000,
            BASS_STREAM_DECODE = 0x200000, BASS_POS_BYTE = 0, BASS_ATTRIB_VOL = 2;
    public static final int BASS_FX_DX8_CHORUS = 0, BASS_FX_DX8_DISTORTION = 2, BASS_FX_DX8_FLANGER = 4,
            BASS_FX_DX8_PARAMEQ = 7, BASS_FX_DX8_REVERB = 8;

    public static class BASS_CHANNELINFO { public int freq, chans; }
    public static class BASS_DX8_CHORUS { public float fWetDryMix, fDepth, fFeedback, fFrequency, fDelay; public int lWaveform, lPhase; }
    public static class BASS_DX8_DISTORTION { public float fGain, fEdge, fPostEQCenterFrequency, fPostEQBandwidth, fPreLowpassCutoff; }
    public static class BASS_DX8_FLANGER { public float fWetDryMix, fDepth, fFeedback, fFrequency, fDelay; public int lWaveform, lPhase; }
    public static class BASS_DX8_PARAMEQ { public float fCenter, fBandwidth, fGain; }
    public static class BASS_DX8_REVERB { public float fInGain, fReverbMix, fReverbTime, fHighFreqRTRatio; }

    static class Chan {
        final byte[] data;
        final int freq, chans, flags;
        final Map<Integer, Float> attribs = new HashMap<>();
        long pos, startPos, startMs;
        boolean playing;
        int source;
        RandomAccessFile enc;
        long encBytes;

        Chan(byte[] data, int freq, int chans, int flags) {
            this.data = data; this.freq = freq; this.chans = chans; this.flags = flags;
        }

        long position() {
            if (!playing) return pos;
            long p = startPos + (SystemClock.uptimeMillis() - startMs) * freq / 1000 * chans * 2;
            if ((flags & BASS_SAMPLE_LOOP) != 0) return data.length == 0 ? 0 : p % data.length;
            if (p >= data.length) { pos = data.length; playing = false; return pos; }
            return p;
        }
    }

    private static class Fx { Chan chan; Object params; }

    private static final ThreadLocal<Integer> ERR = ThreadLocal.withInitial(() -> 0);
    private static final Map<Integer, Chan> CHANS = new HashMap<>();
    private static final Map<Integer, Fx> FXS = new HashMap<>();
    private static int next = 1;

    static boolean err(int code) { ERR.set(code); return code == 0; }

    static synchronized int handle() { err(0); return next++; }

    static synchronized int add(Chan c) { int h = handle(); CHANS.put(h, c); return h; }

    static synchronized Chan get(int handle) {
        Chan c = CHANS.get(handle);
        err(c == null ? BASS_ERROR_HANDLE : 0);
        return c;
    }

    /**
     * Always succeeds and opens no output device, whatever device, freq and flags are; the library
     * fails on a device it cannot initialise.
     */
    public static boolean BASS_Init(int device, int freq, int flags) { return err(0); }

    public static int BASS_ErrorGetCode() { return ERR.get(); }

    /**
     * offset and length are ignored and the whole file is read, unlike the library; formats the
     * library decodes, such as MP3 or OGG, fail here with BASS_ERROR_FILEFORM.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        byte[] b;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            b = new byte[(int) new File(file).length()];
            in.readFully(b);
        } catch (IOException | NullPointerException e) {
            err(BASS_ERROR_FILEOPEN);
            return 0;
        }
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int tag = 0, chans = 0, freq = 0, bits = 0;
        byte[] data = null;
        if (b.length >= 12 && new String(b, 0, 4).equals("RIFF") && new String(b, 8, 4).equals("WAVE")) {
            for (int off = 12; off + 8 <= b.length; ) {
                String id = new String(b, off, 4);
                int size = bb.getInt(off + 4), start = off + 8;
                if (size < 0) break;
                if (id.equals("fmt ") && start + 16 <= b.length) {
                    tag = bb.getShort(start); chans = bb.getShort(start + 2);
                    freq = bb.getInt(start + 4); bits = bb.getShort(start + 14);
                } else if (id.equals("data")) {
                    data = java.util.Arrays.copyOfRange(b, start, (int) Math.min((long) start + size, b.length));
                }
                off = (int) Math.min((long) start + size + (size & 1), Integer.MAX_VALUE);
            }
        }
        if (data == null || tag != 1 || bits != 16 || (chans != 1 && chans != 2) || freq <= 0) {
            err(BASS_ERROR_FILEFORM);
            return 0;
        }
        int len = data.length - data.length % (chans * 2);
        return add(new Chan(len == data.length ? data : java.util.Arrays.copyOf(data, len), freq, chans, flags));
    }

    /**
     * Every file fails here, unlike the library, which loads formats such as MOD, XM, IT and S3M.
     */
    public static int BASS_MusicLoad(String file, long offset, int length, int flags, int freq) {
        err(BASS_ERROR_FILEFORM);
        return 0;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Chan c = get(handle);
        if (c == null) return false;
        CHANS.remove(handle);
        FXS.values().removeIf(f -> f.chan == c);
        if (c.enc != null) {
            try {
                c.enc.seek(4); c.enc.writeInt(Integer.reverseBytes((int) (36 + c.encBytes)));
                c.enc.seek(40); c.enc.writeInt(Integer.reverseBytes((int) c.encBytes));
                c.enc.close();
            } catch (IOException ignored) {
            }
        }
        if (c.source != 0) BASS_StreamFree(c.source);
        return err(0);
    }

    public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Chan c = get(handle);
        if (c == null) return false;
        info.freq = c.freq;
        info.chans = c.chans;
        return true;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Chan c = get(handle);
        if (c != null) c.attribs.put(attrib, value);
        return c != null;
    }

    /**
     * mode is ignored here and in the position calls, so values are always bytes; the library also
     * takes other modes.
     */
    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Chan c = get(handle);
        return c == null ? -1 : c.data.length;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Chan c = get(handle);
        return c == null ? -1 : c.position();
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Chan c = get(handle);
        if (c == null) return false;
        pos = Math.max(0, Math.min(pos, c.data.length));
        c.pos = c.startPos = pos - pos % (c.chans * 2);
        c.startMs = SystemClock.uptimeMillis();
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Chan c = get(handle);
        return c == null ? -1 : pos / (c.freq * c.chans * 2.0);
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Chan c = get(handle);
        return c == null ? -1 : (long) (pos * c.freq) * c.chans * 2;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Chan c = get(handle);
        if (c == null) return false;
        if ((c.flags & BASS_STREAM_DECODE) != 0) return err(BASS_ERROR_DECODE);
        if (c.playing && !restart) return true;
        c.pos = c.startPos = restart ? 0 : c.position();
        c.startMs = SystemClock.uptimeMillis();
        c.playing = true;
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Chan c = get(handle);
        if (c == null) return false;
        c.pos = c.position();
        c.playing = false;
        return true;
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Chan c = get(handle);
        if (c == null) return 0;
        Fx f = new Fx();
        f.chan = c;
        int h = handle();
        FXS.put(h, f);
        return h;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Fx f = FXS.get(fx);
        if (f == null || f.chan != CHANS.get(handle)) return err(BASS_ERROR_HANDLE);
        FXS.remove(fx);
        return err(0);
    }

    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        Fx f = FXS.get(handle);
        if (f == null) return err(BASS_ERROR_HANDLE);
        f.params = params;
        return err(0);
    }

    /**
     * length is taken as a plain byte count; flag bits that the library reads from it, such as for
     * FFT or float data, are not handled.
     */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Chan c = get(handle);
        if (c == null) return -1;
        if (c.pos >= c.data.length) { err(BASS_ERROR_ENDED); return -1; }
        int n = (int) Math.min(Math.min(length, buffer.capacity()), c.data.length - c.pos);
        buffer.clear();
        buffer.put(c.data, (int) c.pos, n).rewind();
        if (c.enc != null) {
            try {
                c.enc.write(c.data, (int) c.pos, n);
                c.encBytes += n;
            } catch (IOException ignored) {
            }
        }
        c.pos += n;
        return n;
    }
}
