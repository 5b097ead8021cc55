// Stand-in for the bravobit FFmpeg library's FFmpeg: runs the `ffmpeg` program found on the PATH
// on a background thread and reports its output to the handler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        return new FFmpeg();
    }

    /** True: the program on the PATH is used, no CPU-specific binary is needed. */
    public boolean isSupported() {
        return true;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        new Thread(() -> {
            List<String> args = new ArrayList<>();
            args.add("ffmpeg");
            args.addAll(Arrays.asList(cmd));
            StringBuilder output = new StringBuilder();
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        String progress = line;
                        main.post(() -> handler.onProgress(progress));
                    }
                }
                boolean ok = process.waitFor() == 0;
                String result = output.toString();
                main.post(() -> {
                    if (ok) handler.onSuccess(result);
                    else handler.onFailure(result);
                    handler.onFinish();
                });
            } catch (IOException | InterruptedException e) {
                String message = e.getMessage();
                main.post(() -> {
                    handler.onFailure(message);
                    handler.onFinish();
                });
            }
        }, "FFmpeg").start();
    }
}
