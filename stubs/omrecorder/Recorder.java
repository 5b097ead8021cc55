// Stand-in for the omrecorder library's Recorder: start, pause, resume and stop a take.
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void pauseRecording();

    void resumeRecording();

    void stopRecording() throws IOException;
}
