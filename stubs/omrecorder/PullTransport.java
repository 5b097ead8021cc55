// Stand-in for the omrecorder library's PullTransport: a source plus an optional chunk listener.
package omrecorder;

public class PullTransport {
    /** Told of each chunk of PCM written to the file. */
    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(byte[] chunk, int length);
    }

    final PullableSource source;
    final OnAudioChunkPulledListener listener;

    private PullTransport(PullableSource source, OnAudioChunkPulledListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public static class Default extends PullTransport {
        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            super(source, listener);
        }
    }
}
