/* Stand-in for un4seen's BASSenc add-on (com.un4seen.bass.BASSenc): writes a 16-bit PCM WAV file
 * of every byte pulled from the channel with BASS_ChannelGetData; BASS_StreamFree closes it. */
package com.un4seen.bass;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * cmdline is always taken as the WAV file's path, whatever the flags; the library takes it as a
 * file name only with BASS_ENCODE_PCM.
 */
public class BASSenc {
    public static final int BASS_ENCODE_PCM = 64, BASS_ENCODE_AUTOFREE = 0x40000;

    public static int BASS_Encode_Start(int handle, String cmdline, int flags, Object proc, Object user) {
        synchronized (BASS.class) {
            BASS.Chan c = BASS.get(handle);
            if (c == null) return 0;
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) c.chans).putInt(c.freq).putInt(c.freq * c.chans * 2)
                    .putShort((short) (c.chans * 2)).putShort((short) 16).put("data".getBytes()).putInt(0);
            try {
                RandomAccessFile f = new RandomAccessFile(cmdline, "rw");
                f.setLength(0);
                f.write(h.array());
                c.enc = f;
                c.encBytes = 0;
            } catch (IOException | NullPointerException e) {
                BASS.err(BASS.BASS_ERROR_CREATE);
                return 0;
            }
            return BASS.handle();
        }
    }
}
