/* Stand-in for un4seen's BASSmix add-on (com.un4seen.bass.BASSmix): a mixer is an empty channel. */
package com.un4seen.bass;

public class BASSmix {
    public static int BASS_Mixer_StreamCreate(int freq, int chans, int flags) {
        return BASS.add(new BASS.Chan(new byte[0], freq, chans, flags));
    }
}
