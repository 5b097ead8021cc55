// Stand-in for the omrecorder library's PullableSource: the AudioRecord that a take pulls from.
package omrecorder;

import android.media.AudioRecord;

public class PullableSource {
    final AudioRecordConfig config;

    private PullableSource(AudioRecordConfig config) {
        this.config = config;
    }

    /** Makes the AudioRecord from the config; bufferSize comes from bufferSize(). */
    AudioRecord open(int bufferSize) {
        return new AudioRecord(config.audioSource, config.sampleRate, config.channelMask,
                config.audioEncoding, bufferSize);
    }

    /** The minimum buffer size, in bytes, for the config. */
    int bufferSize() {
        return AudioRecord.getMinBufferSize(config.sampleRate, config.channelMask, config.audioEncoding);
    }

    public static class Default extends PullableSource {
        public Default(AudioRecordConfig config) {
            super(config);
        }
    }
}
