// Stand-in for the omrecorder library's AudioRecordConfig: the AudioRecord settings of a take.
package omrecorder;

/**
 * Holds the four settings, unchecked, for PullableSource and OmRecorder.
 */
public class AudioRecordConfig {
    final int audioSource, audioEncoding, channelMask, sampleRate;

    private AudioRecordConfig(int audioSource, int audioEncoding, int channelMask, int sampleRate) {
        this.audioSource = audioSource;
        this.audioEncoding = audioEncoding;
        this.channelMask = channelMask;
        this.sampleRate = sampleRate;
    }

    public static class Default extends AudioRecordConfig {
        public Default(int audioSource, int audioEncoding, int channelMask, int sampleRate) {
            super(audioSource, audioEncoding, channelMask, sampleRate);
        }
    }
}
