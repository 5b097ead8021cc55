// Stand-in for the omrecorder library's OmRecorder: records 16-bit PCM from AudioRecord into a WAV
// file on a background thread. Nothing is written while paused; stopRecording() fills in the header.
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * startRecording opens an AudioRecord and a writer thread; pause and resume stop and restart the
 * record, and stopRecording joins the thread, releases the record and rethrows any write error.
 */
public final class OmRecorder {
    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements Recorder {
        private final PullTransport transport;
        private final File file;
        private AudioRecord record;
        private Thread thread;
        private volatile boolean running, paused;
        private IOException error;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            final int bufferSize = transport.source.bufferSize();
            record = transport.source.open(bufferSize);
            record.startRecording();
            running = true;
            thread = new Thread(() -> write(bufferSize), "OmRecorder");
            thread.start();
        }

        private void write(int bufferSize) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[44]);
                byte[] buffer = new byte[bufferSize];
                long dataSize = 0;
                while (running) {
                    synchronized (this) {
                        while (paused && running) wait();
                    }
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0 && running && !paused) {
                        out.write(buffer, 0, n);
                        dataSize += n;
                        if (transport.listener != null) transport.listener.onAudioChunkPulled(buffer, n);
                    }
                }
                out.seek(0);
                out.write(header(dataSize));
            } catch (IOException e) {
                error = e;
            } catch (InterruptedException e) {
                error = new IOException(e);
            }
        }

        /**
         * Always writes 16 bits per sample, whatever config.audioEncoding is, and counts two
         * channels only for CHANNEL_IN_STEREO; the library takes the sample size from the
         * encoding.
         */
        private byte[] header(long dataSize) {
            AudioRecordConfig c = transport.source.config;
            int channels = c.channelMask == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(c.sampleRate).putInt(c.sampleRate * channels * 2)
                    .putShort((short) (channels * 2)).putShort((short) 16)
                    .put("data".getBytes()).putInt((int) dataSize).array();
        }

        @Override
        public void pauseRecording() {
            synchronized (this) {
                paused = true;
            }
            record.stop();
        }

        @Override
        public void resumeRecording() {
            record.startRecording();
            synchronized (this) {
                paused = false;
                notifyAll();
            }
        }

        @Override
        public void stopRecording() throws IOException {
            synchronized (this) {
                running = false;
                notifyAll();
            }
            record.stop();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                record.release();
            }
            if (error != null) throw error;
        }
    }
}
