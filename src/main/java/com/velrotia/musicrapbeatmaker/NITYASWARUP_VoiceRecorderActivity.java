/*
 * Plays a chosen backing track while recording the microphone to a WAV file, starting each take
 * after a four-second countdown. The track path arrives in the "path" intent extra. init prepares
 * a MediaPlayer, starts a seek bar polling loop and attaches a Visualizer to the player's audio
 * session, whose waveform and FFT callbacks feed the renderer. startRecording moves recordingState
 * through stopped, recording, paused and resumed, and keeps the recorder and the player paused or
 * running together. startMusicEditAcitivity stops the take and passes the WAV path and the track
 * path to the edit screen.
 */
package com.velrotia.musicrapbeatmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.musicrapbeatmaker.render.NITYASWARUP_GLScene;
import com.velrotia.musicrapbeatmaker.render.NITYASWARUP_SceneController;
import com.velrotia.musicrapbeatmaker.render.NITYASWARUP_VisualizerRenderer;
import com.velrotia.musicrapbeatmaker.scene.NITYASWARUP_RainbowSpectrumScene;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class NITYASWARUP_VoiceRecorderActivity extends Activity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, Visualizer.OnDataCaptureListener {

    LinearLayout countDownParent, bottomTools;
    ImageView recordAudio, playPauseMusic, preview, ivback;
    ImageView saveLyrics, clearLyrics, ivoption, counting_circle;
    EditText lyricsEditText;
    SharedPreferences preferences;
    String lyricsText;
    TextView countDownTextView;
    // Recording states cycled by startRecording()
    final int IsPaused = 2, IsRecording = 1, IsResumed = 3, IsStopped = 0;
    /**
     * Starts at IsStopped, so the first record tap takes the countdown branch of startRecording.
     */
    int recordingState = IsStopped;
    TextView trackName;
    String musicPath;
    MediaPlayer mediaPlayer;
    Recorder recorder;
    File audioFile;
    NITYASWARUP_FontTextView headPhoneTextView;
    SeekBar musicSeekbar;
    Context mContext;
    final private String TAG = "DEMOSTUDIO_VoiceRecorderActivity";
    ImageView iv_line;
    TextView my_header_text;
    Visualizer mVisualizer;
    NITYASWARUP_VisualizerRenderer mRender;
    NITYASWARUP_SceneController mSceneController;
    List<Pair<String, ? extends NITYASWARUP_GLScene>> mSceneList;
    LinearLayout top_bar, vis_lay;
    CountDownTimer countDownTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.nityaswarup_activity_voice_recorder);
        mContext = this;
        init();
        setSize();

    }

    private void setSize() {
        NITYASWARUP_Utl.SetUILinear(NITYASWARUP_VoiceRecorderActivity.this, lyricsEditText, 970, 670);
    }


    @Override
    public void onPause() {
        pauseMediaPlayer();
        // A running countdown stops here and starts over in onResume, so no take begins in the
        // background.
        if (countDownParent.getVisibility() == View.VISIBLE) countDownTimer.cancel();
        else if (recordingState == IsRecording || recordingState == IsResumed) {
            recordingState = IsPaused;
            recordAudio.setImageResource(R.drawable.start_record);
            if (recorder != null) recorder.pauseRecording();
            pauseMediaPlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countDownParent.getVisibility() == View.VISIBLE) countDownTimer.start();
    }


    @SuppressLint("WrongConstant")
    private void init() {
        iv_line = findViewById(R.id.iv_line);
        top_bar = findViewById(R.id.top_bar);

        my_header_text = findViewById(R.id.my_header_text);
        my_header_text.setText("Record Audio");
        ivoption = findViewById(R.id.ivoption);
        ivoption.setVisibility(View.INVISIBLE);
        bottomTools = findViewById(R.id.bottomTools);
        vis_lay = findViewById(R.id.vis_lay);
        ivback = findViewById(R.id.ivback);
        trackName = findViewById(R.id.trackName);
        countDownParent = findViewById(R.id.countDownParent);
        countDownTextView = findViewById(R.id.countDownText);
        headPhoneTextView = findViewById(R.id.headPhoneStatsText);
        musicSeekbar = findViewById(R.id.musicSeekBar);
        recordAudio = findViewById(R.id.recordAudio);
        playPauseMusic = findViewById(R.id.playPause);
        preview = findViewById(R.id.preview);
        saveLyrics = findViewById(R.id.saveLyrics);
        lyricsEditText = findViewById(R.id.lyricsEditText);
        clearLyrics = findViewById(R.id.clearAll);
        counting_circle = findViewById(R.id.counting_circle);

        findViewById(R.id.ivoption).setVisibility(View.INVISIBLE);
        // Lyrics survive between visits in this private preferences file, under the "savedLyrics"
        // key.
        preferences = getSharedPreferences("RAPMAKER", MODE_PRIVATE);
        preview.setEnabled(false);
        // With nothing saved yet the editor starts empty.
        lyricsText = preferences.getString("savedLyrics", "");
        lyricsEditText.setText(lyricsText);

        musicPath = getIntent().getStringExtra("path");
        mediaPlayer = new MediaPlayer();
        trackName.setText(new File(musicPath).getName());

        // The player is prepared synchronously. On failure the screen finishes and returns early,
        // so the seek bar loop and the visualizer are never set up; onDestroy's null check on
        // mVisualizer covers this case.
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            Toast.makeText(mContext, "Something went wrong please try again", Toast.LENGTH_LONG).show();
            Log.e("xx", "init: ", e);
            finish();
            return;
        }

        // The player reports its duration in milliseconds, so seek bar progress and player
        // position share one unit and can be copied directly between them.
        musicSeekbar.setMax(mediaPlayer.getDuration());

        // The first poll runs after 50 ms, and seekBarRunnable then reposts itself every 100 ms.
        seekBarHandler.postDelayed(seekBarRunnable, 50);
        musicSeekbar.setOnSeekBarChangeListener(this);

        new NITYASWARUP_FileUtils(mContext);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        startVisualizer();
    }


    Handler seekBarHandler = new Handler();


    @SuppressLint("WrongConstant")
    public void startMusicEditAcitivity(View view) {
        // While the countdown is showing no recorder exists yet, so the tap is ignored and preview
        // stays disabled.
        if (countDownParent.getVisibility() == View.VISIBLE) {
            preview.setEnabled(false);
            return;
        }

        try {
            pauseMediaPlayer();
            recordAudio.setImageResource(R.drawable.start_record);
            // If no take was ever started, recorder is null and this throws; the catch below then
            // shows the failure toast and leaves the screen.
            recorder.stopRecording();

            Intent intent = new Intent(mContext, NITYASWARUP_BassVoiceEditActivity.class);
            intent.putExtra("recordedAudio", audioFile.getAbsolutePath());
            intent.putExtra("musicFile", musicPath);

            startActivity(intent);
            // The recorder screen is finished, so Back from the edit screen does not return to a
            // stopped take.
            finish();
            Toast.makeText(mContext, "Audio Saved", Toast.LENGTH_LONG).show();
            preview.setEnabled(true);
        } catch (Exception e) {
            Log.e("xx", "startMusicEditAcitivity: ", e);
            Toast.makeText(mContext, "Failed to record please try again", Toast.LENGTH_LONG).show();
            recordingState = IsStopped;
            pauseMediaPlayer();
            recordAudio.setImageResource(R.drawable.start_record);

            preview.setEnabled(false);
            onBackPressed();

        }

    }

    private static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            try {
                if (is != null) is.close();
            } finally {
                if (os != null) os.close();
            }
        }
    }

    private void startVisualizer() {
        // Uses the largest capture size the device allows, capped at 512. For example, a maximum
        // of 1024 becomes 512, and the renderer is then sized for 256 values.
        int captureSize = Visualizer.getCaptureSizeRange()[1];
        if (captureSize > 512) captureSize = 512;
        TextureView textureView = new TextureView(mContext);
        vis_lay.addView(textureView);
        // Half the capture size matches the frames built in the capture callbacks, which keep the
        // first half of each byte array.
        mRender = new NITYASWARUP_VisualizerRenderer(mContext, captureSize / 2);
        textureView.setSurfaceTextureListener(mRender);
        // Each layout pass forwards the view's current size to the renderer. No SurfaceTexture is
        // passed, only the width and height.
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mRender.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
            }
        });
        textureView.requestLayout();
        // On surface setup the scene list is recreated and the rainbow spectrum scene is sized to
        // the surface.
        mSceneController = new NITYASWARUP_SceneController() {
            @Override
            public void onSetup(Context context, int width, int height) {
                NITYASWARUP_VoiceRecorderActivity.this.mSceneList = new ArrayList<>();

                changeScene(new NITYASWARUP_RainbowSpectrumScene(context, width, height));

            }
        };
        mRender.setSceneController(mSceneController);
        // The visualizer is bound to the player's session, so it shows the backing track and not
        // the microphone.
        mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        mVisualizer.setCaptureSize(captureSize);
        // Both waveform and FFT capture are requested at the highest rate the platform allows.
        mVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), true, true);
        mVisualizer.setEnabled(true);
    }


    public void playSelectedTrack(View view) {
        if (mediaPlayer.isPlaying()) pauseMediaPlayer();
        else playMediaPlayer("play selected track");
    }

    /**
     * Copies the player position onto the seek bar every 100 ms until onDestroy removes the
     * callback.
     */
    Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            musicSeekbar.setProgress(mediaPlayer.getCurrentPosition());
            seekBarHandler.postDelayed(this, 100);
        }
    };

    public void playMediaPlayer(String from) {
        Log.i("xx", "playMediaPlayer: started from " + from);
        mediaPlayer.start();

        playPauseMusic.setImageResource(R.drawable.pause);
    }

    /**
     * Each pause re-enables preview, so the edit-screen button becomes usable again after any stop
     * of playback.
     */
    private void pauseMediaPlayer() {
        mediaPlayer.pause();
        playPauseMusic.setImageResource(R.drawable.play);
        preview.setEnabled(true);
    }


    @SuppressLint("WrongConstant")
    public void startRecording(View view) {
        // Preview is disabled on every tap; the pause branches enable it again through
        // pauseMediaPlayer.
        preview.setEnabled(false);
        switch (recordingState) {
            case IsStopped: {
                // The state is set before the countdown ends, so recorder is still null until
                // onFinish runs, and record stays disabled until then.
                recordingState = IsRecording;
                recordAudio.setEnabled(false);
                countDownParent.setVisibility(View.VISIBLE);
                // The timer runs 4000 ms and ticks about once a second, with the take starting
                // only in onFinish.
                countDownTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left, rounded down by integer division; for example,
                        // 2999 ms remaining shows 2.
                        countDownTextView.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        countDownParent.setVisibility(View.GONE);

                        // A fresh recorder and a fresh timestamped file are created for each take.
                        initRecorder();
                        recordAudio.setImageResource(R.drawable.recording);

                        recorder.startRecording();
                        // The track rewinds to its start, so the recording lines up with the
                        // beginning of the beat.
                        mediaPlayer.seekTo(0);
                        playMediaPlayer("from isStopped state");
                        recordAudio.setEnabled(true);
                    }
                }.start();
                // Play/pause stays locked while a take runs; the pause branches unlock it.
                playPauseMusic.setEnabled(false);
                break;
            }
            case IsRecording: {
                try {
                    playPauseMusic.setEnabled(true);
                    recordingState = IsPaused;
                    recordAudio.setImageResource(R.drawable.start_record);
                    recorder.pauseRecording();
                    pauseMediaPlayer();

                } catch (Exception e) {
                    Log.e("xx", "startRecording: failed to save audio ", e);
                }
                break;
            }
            // Resuming continues writing to the same recorder and file, and playback continues
            // from where it was paused.
            case IsPaused: {
                playPauseMusic.setEnabled(false);
                recordingState = IsResumed;
                recordAudio.setImageResource(R.drawable.recording);
                playMediaPlayer("from is paused");
                recorder.resumeRecording();

                break;
            }
            // This does the same as the IsRecording branch, but without the try/catch around the
            // recorder call.
            case IsResumed: {
                playPauseMusic.setEnabled(true);
                recordingState = IsPaused;
                recordAudio.setImageResource(R.drawable.start_record);
                recorder.pauseRecording();
                pauseMediaPlayer();
                break;
            }


        }
    }

    /**
     * Also stores the file in audioFile, which startMusicEditAcitivity passes on as the recorded
     * audio.
     */
    private File getNewFile() {
        String folderPath = NITYASWARUP_FileUtils.getTempMusics();
        long timestamp = System.currentTimeMillis();
        // folderPath is joined with no separator, so getTempMusics must already end with one. The
        // name is the millisecond timestamp plus ".wav".
        audioFile = new File(folderPath + timestamp + ".wav");
        return audioFile;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    public void saveLyrics(View view) {
        // apply() writes in the background, so the toast can show before the value reaches disk.
        preferences.edit().putString("savedLyrics", lyricsEditText.getText().toString()).apply();
        Toast.makeText(mContext, "Lyrics Saved Successfully.!!!", Toast.LENGTH_SHORT).show();

    }

    public void clearLyrics(View view) {
        lyricsEditText.setText("");
        // Saving after clearing also empties the stored lyrics, not just the editor.
        saveLyrics(view);
    }

    /**
     * 16-bit mono PCM at 44100 Hz from the microphone is 2 bytes × 44100 = 88200 bytes of audio
     * per second.
     */
    private PullableSource mic() {
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100
                )
        );
    }

    public void initRecorder() {
        PullTransport mPullTransport = new PullTransport.Default(mic(), null);
        // The WAV recorder pulls from the microphone source and writes into a new file from
        // getNewFile.
        recorder = OmRecorder.wav(
                mPullTransport, getNewFile());
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user move playback, and only when no take exists. During a take a drag
        // moves the thumb, but the next poll puts it back within about 100 ms.
        if (fromUser) {
            if (recordingState == IsStopped) {
                mediaPlayer.seekTo(progress);
            }
        }


    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the track only the player is paused; recordingState and the recorder are
        // left unchanged.
        pauseMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        // A take that was started is stopped, which lets the microphone go and finishes the WAV.
        try {
            if (recorder != null) recorder.stopRecording();
        } catch (IOException e) {
            Log.e("xx", "onBackPressed: ", e);
        }
        super.onBackPressed();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // Keeps the first half of the captured bytes; a 512-byte capture gives a 256-byte frame.
        mRender.updateWaveFormFrame(new NITYASWARUP_WaveFormFrame(waveform, 0, waveform.length / 2));
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // The FFT frame is also cut to the first half, matching the captureSize / 2 the renderer
        // was built with.
        mRender.updateFFTFrame(new NITYASWARUP_FFTFrame(fft, 0, fft.length / 2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops capture callbacks into mRender and the seek bar updates once the screen is gone,
        // and releases the visualizer and the player. No visualizer exists if loading failed.
        seekBarHandler.removeCallbacks(seekBarRunnable);
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
        }
        mediaPlayer.release();
    }

}
