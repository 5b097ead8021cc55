// Stand-in for the bravobit FFmpeg library's ExecuteBinaryResponseHandler: callbacks of one run,
// all made on the main thread.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
