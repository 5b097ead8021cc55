/* Stand-in for un4seen's BASS_FX add-on (com.un4seen.bass.BASS_FX): tempo channels play the
 * source's samples unchanged; effect settings are only stored by BASS. */
package com.un4seen.bass;

/**
 * Tempo channels are new BASS channels over the source's PCM data.
 */
public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000, BASS_ATTRIB_TEMPO = 0x10000, BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_FX_BFX_AUTOWAH = 0x10009, BASS_FX_BFX_ECHO2 = 0x1000a, BASS_FX_BFX_CHORUS = 0x1000d,
            BASS_FX_BFX_BQF = 0x10013, BASS_FX_BFX_FREEVERB = 0x10016;
    public static final int BASS_BFX_CHANALL = -1, BASS_BFX_BQF_LOWSHELF = 7, BASS_BFX_BQF_HIGHSHELF = 8;

    public static class BASS_BFX_BQF { public int lFilter, lChannel; public float fCenter, fGain, fBandwidth, fQ, fS; }
    public static class BASS_BFX_FREEVERB { public float fDryMix, fWetMix, fRoomSize, fDamp, fWidth; public int lMode, lChannel; }
    public static class BASS_BFX_AUTOWAH { public float fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq; public int lChannel; }
    public static class BASS_BFX_CHORUS { public float fDryMix, fWetMix, fFeedback, fMinSweep, fMaxSweep, fRate; public int lChannel; }
    public static class BASS_BFX_ECHO2 { public float fDryMix, fWetMix, fFeedback, fDelay; public int lChannel; }

    /**
     * The source is not checked for BASS_STREAM_DECODE, which the library requires of a tempo
     * source.
     */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        synchronized (BASS.class) {
            BASS.Chan s = BASS.get(chan);
            if (s == null) return 0;
            BASS.Chan c = new BASS.Chan(s.data, s.freq, s.chans, flags);
            if ((flags & BASS_FX_FREESOURCE) != 0) c.source = chan;
            return BASS.add(c);
        }
    }

    public static float BASS_FX_TempoGetRateRatio(int chan) {
        synchronized (BASS.class) {
            BASS.Chan c = BASS.get(chan);
            return c == null ? 0 : 1 + c.attribs.getOrDefault(BASS_ATTRIB_TEMPO, 0f) / 100;
        }
    }

    public static boolean BASS_FX_BPM_Free(int handle) {
        return BASS.err(BASS.BASS_ERROR_HANDLE);
    }
}
