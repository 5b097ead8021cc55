/*
 * Opens the file named by the "path" extra twice: once as a BASS decoding stream, used to measure
 * the length and write the trimmed copy, and once through a MediaPlayer for preview. option turns
 * the two slider marks into frame-aligned byte offsets, seeks the stream to the start, attaches a
 * PCM encoder and pulls data up to the end offset. A file that cannot be opened ends the activity
 * at once with RESULT_CANCELED.
 */
package com.velrotia.musicrapbeatmaker.audiomixer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSenc;
import com.velrotia.musicrapbeatmaker.NITYASWARUP_FileUtils;
import com.velrotia.musicrapbeatmaker.NITYASWARUP_Helper;
import com.velrotia.musicrapbeatmaker.R;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Trim editor: picks a start and an end (in milliseconds) of the file given as the "path" extra,
 * previews from the start, and saves that part as a WAV whose path goes back as the "path" extra.
 */
public class NITYASWARUP_RingdroidEditActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    final private String TAG = "RingdroidEditActivity";
    String path;
    int chan;
    BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
    TextView my_header_text, fileInfo, startTime, endTime;
    SeekBar startSeek, endSeek;
    ImageView playPause;
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nityaswarup_activity_ringdroid_edit);
        path = getIntent().getStringExtra("path");
        BASS.BASS_Init(1, 44100, 0);
        // BASS_STREAM_DECODE makes a stream that is only read through BASS_ChannelGetData, never
        // played, which is what the encoder loop in option needs.
        chan = BASS.BASS_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_DECODE);
        if (chan == 0) {
            Log.e(TAG, "onCreate: failed to open " + path + " " + BASS.BASS_ErrorGetCode());
            Toast.makeText(this, "Failed to load file", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // info supplies the sample rate and channel count that toBytes uses.
        BASS.BASS_ChannelGetInfo(chan, info);
        init();
    }

    private void init() {
        my_header_text = findViewById(R.id.my_header_text);
        my_header_text.setText("Trim Audio");
        fileInfo = findViewById(R.id.fileInfo);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        startSeek = findViewById(R.id.startSeek);
        endSeek = findViewById(R.id.endSeek);
        playPause = findViewById(R.id.playPause);

        // Byte length to seconds to whole milliseconds, truncated: a 3.5 s file gives 3500, which
        // becomes the max of both sliders.
        int lengthMs = (int) (BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE)) * 1000);
        fileInfo.setText(new File(path).getName() + "  " + time(lengthMs));
        startSeek.setMax(lengthMs);
        endSeek.setMax(lengthMs);
        // The end mark starts at the file's end and the start mark at 0, so the whole file is
        // selected at first.
        endSeek.setProgress(lengthMs);
        startSeek.setOnSeekBarChangeListener(this);
        endSeek.setOnSeekBarChangeListener(this);
        startTime.setText("Start " + time(0));
        endTime.setText("End " + time(lengthMs));
    }

    private static String time(int ms) {
        // Minutes and zero-padded seconds, with the milliseconds dropped: 125400 gives 2:05.
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == startSeek) startTime.setText("Start " + time(progress));
        else endTime.setText("End " + time(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void playPause(View view) {
        // Pausing keeps the player; the next press seeks back to the start mark, so preview always
        // resumes from there rather than from the pause point.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPause.setImageResource(R.drawable.play);
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            }
            mediaPlayer.seekTo(startSeek.getProgress());
            mediaPlayer.start();
            playPause.setImageResource(R.drawable.pause);
        } catch (Exception e) {
            Log.e(TAG, "playPause: ", e);
        }
    }

    /** Frame-aligned byte offset of a time in milliseconds, for 16-bit samples. */
    private long toBytes(int ms) {
        // Whole frames are counted before multiplying by channels and sample width, which keeps
        // offsets on frame boundaries: 1500 ms at 44100 Hz stereo is 66150 frames, times 4 gives
        // 264600.
        return (long) ms * info.freq / 1000 * info.chans * 2;
    }

    public void option(View view) {
        if (endSeek.getProgress() <= startSeek.getProgress()) {
            Toast.makeText(this, "End must be after start", Toast.LENGTH_SHORT).show();
            return;
        }
        new NITYASWARUP_FileUtils(this);
        String out = NITYASWARUP_FileUtils.getTempMusics() + "Trim_" + NITYASWARUP_Helper.getCurrentDate() + ".wav";
        long pos = toBytes(startSeek.getProgress());
        long end = toBytes(endSeek.getProgress());
        // Seeking before the encoder starts makes the written file begin at the start mark.
        BASS.BASS_ChannelSetPosition(chan, pos, BASS.BASS_POS_BYTE);
        // The encoder is fed by the data pulled from chan below; BASS_ENCODE_PCM writes it as a
        // WAV file.
        if (BASSenc.BASS_Encode_Start(chan, out, BASSenc.BASS_ENCODE_PCM, null, null) == 0) {
            Log.e(TAG, "option: encode start failed " + BASS.BASS_ErrorGetCode());
            Toast.makeText(this, "Failed to save", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(20000);
        while (pos < end) {
            // Each read asks for no more than what is left, so with 7000 bytes to go only 7000 are
            // read; a result of 0 or less means the data ran out or the read failed.
            int c = BASS.BASS_ChannelGetData(chan, buffer, (int) Math.min(buffer.capacity(), end - pos));
            if (c <= 0) break;
            pos += c;
        }
        BASS.BASS_StreamFree(chan);
        // Zeroed so onDestroy does not free the stream a second time.
        chan = 0;
        setResult(RESULT_OK, new Intent().putExtra("path", out));
        finish();
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) mediaPlayer.release();
        if (chan != 0) BASS.BASS_StreamFree(chan);
        super.onDestroy();
    }
}
