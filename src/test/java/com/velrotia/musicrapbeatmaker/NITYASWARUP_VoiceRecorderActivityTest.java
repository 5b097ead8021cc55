/*
 * Robolectric tests of the recording screen, opened with a beat WAV that setUp copies from the
 * app's assets into the cache dir. The beat gets 3 s of media info and the Visualizer shadow gets
 * capture limits. AudioRecord reads come from a source that hands over the test's pending samples
 * once, then returns zero and counts those empty reads. speak() waits on that count until the
 * recorder thread has consumed the samples, so the WAV the screen writes holds exactly the spoken
 * bytes. The tests cover play and pause, the seek bar, the countdown, pausing a take, preview,
 * back, teardown and lyrics.
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The recorder screen, opened as Select Song opens it: "path" names a beat WAV. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NITYASWARUP_VoiceRecorderActivityTest.DeviceVisualizer.class)
public class NITYASWARUP_VoiceRecorderActivityTest {

    /** Supplies the capture limits that a device reports and the host lacks. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }

        @Implementation
        protected static int getMaxCaptureRate() { return 20000; }
    }

    /**
     * Recopied in setUp from the asset, so each test starts with the same file.
     */
    File beat;
    /** The microphone: gives the pending samples once, then nothing. */
    volatile byte[] pending;
    /**
     * Counts reads that found no samples waiting; speak() watches it to know the recorder has
     * moved past a chunk.
     */
    final AtomicInteger emptyReads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The file name is what the trackName view must show.
        beat = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Boom_Bap.wav");
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("beats/Boom_Bap.wav"), beat.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Registering 3000 ms is what makes the seek bar's max 3000 in the first test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beat.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0)); // the asset holds 3 s
        // The provider serves every AudioRecord the screen creates, so each recording reads from
        // pending.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // The volatile field is read once, so the null check, the copy and the length all
                // use the same array while the test thread may be setting a new one.
                byte[] chunk = pending;
                if (chunk == null) {
                    emptyReads.incrementAndGet();
                    return 0;
                }
                // Copies the whole chunk, so a spoken chunk must fit in the buffer the recorder
                // passes.
                System.arraycopy(chunk, 0, buffer, offset, chunk.length);
                // Clearing pending after the copy is the signal speak() waits for.
                pending = null;
                return chunk.length;
            }
        });
    }

    ActivityController<NITYASWARUP_VoiceRecorderActivity> open() {
        // The screen learns which beat to load from the "path" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NITYASWARUP_VoiceRecorderActivity.class)
                .putExtra("path", beat.getPath());
        return Robolectric.buildActivity(NITYASWARUP_VoiceRecorderActivity.class, intent).setup();
    }

    static void click(Activity a, int id) {
        View view = a.findViewById(id);
        // Asserts the control is enabled before clicking, then idles the looper so work the click
        // posted runs.
        assertTrue(view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(Activity a, int id) {
        // The resource the drawable came from tells the play, pause and recording icons apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** One D-pad step right on the seek bar: a change by the user. */
    static void stepSeekBar(Activity a) {
        // A key event goes through SeekBar's own user-change handling, unlike setProgress. The
        // step is keyProgressIncrement, by default max/20: 3000/20 = 150 ms here.
        a.findViewById(R.id.musicSeekBar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShadowLooper.idleMainLooper();
    }

    /** Speaks the samples into the mic; returns once the recorder has read past them. */
    void speak(byte[] pcm) throws InterruptedException {
        // The baseline is taken before the samples are published.
        int reads = emptyReads.get();
        pending = pcm;
        long end = System.currentTimeMillis() + 5000;
        // One empty read may have begun before the samples came, so the second one follows them.
        while (pending != null || emptyReads.get() < reads + 2) {
            // The recorder reads on its own thread, which looper idles don't drive, so this waits
            // in real time with a 5 s limit.
            assertTrue("the recorder stopped reading", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    static byte[] pcm(int... samples) {
        // Packs 16-bit samples little-endian, as a PCM WAV's data chunk stores them: pcm(1000)
        // gives bytes E8 03.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int s : samples) b.putShort((short) s);
        return b.array();
    }

    @Test
    public void showsTrackAndPlayPauseTogglesAndSeekBarSeeksWhenStopped() {
        NITYASWARUP_VoiceRecorderActivity a = open().get();
        assertEquals("Boom_Bap.wav", text(a, R.id.trackName));
        // Matches the 3000 ms registered for the beat.
        assertEquals(3000, ((SeekBar) a.findViewById(R.id.musicSeekBar)).getMax());

        click(a, R.id.playPause);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(a, R.id.playPause));
        click(a, R.id.playPause);
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(a, R.id.playPause));

        // While stopped, one seek-bar step moves the player from 0 to 150 ms.
        stepSeekBar(a);
        assertEquals(150, a.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void recordCountsDownThenRecordsOverTrackPausesResumesAndPreviewHandsOverTake() throws Exception {
        NITYASWARUP_VoiceRecorderActivity a = open().get();
        // A step before recording; the take still starts the beat from 0, as checked after the
        // countdown.
        stepSeekBar(a);
        // Record shows a countdown starting at "4" that drops one per second. After 4 s it hides,
        // the beat plays from 0 and the icon switches to recording.
        click(a, R.id.recordAudio);
        View countDown = a.findViewById(R.id.countDownParent);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals("4", text(a, R.id.countDownText));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("3", text(a, R.id.countDownText));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, countDown.getVisibility());
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(0, a.mediaPlayer.getCurrentPosition());
        assertEquals(R.drawable.recording, icon(a, R.id.recordAudio));
        // No looper time passes between start and the check, so the expected position is the time
        // played so far rather than the 150 ms a step would add: seeking is ignored while
        // recording.
        long start = SystemClock.uptimeMillis();
        stepSeekBar(a);
        assertEquals(SystemClock.uptimeMillis() - start, a.mediaPlayer.getCurrentPosition());

        // Seven samples make 14 bytes, spoken as 8 then 6 so the take spans a pause and a resume.
        byte[] voice = pcm(1000, -2000, 32767, -32768, 7, -7, 300);
        speak(Arrays.copyOf(voice, 8));
        // Record during a take pauses both the take and the beat; the next click resumes both.
        click(a, R.id.recordAudio);
        assertFalse(a.mediaPlayer.isPlaying());
        click(a, R.id.recordAudio);
        assertTrue(a.mediaPlayer.isPlaying());
        speak(Arrays.copyOfRange(voice, 8, 14));
        click(a, R.id.recordAudio);
        assertFalse(a.mediaPlayer.isPlaying());

        // Preview saves the take under files/temp/tempMusics, shows "Audio Saved", finishes, and
        // starts the edit screen. It passes the beat as musicFile and the take as recordedAudio.
        click(a, R.id.preview);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NITYASWARUP_BassVoiceEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(beat.getPath(), next.getStringExtra("musicFile"));
        File take = new File(next.getStringExtra("recordedAudio"));
        assertEquals(new File(a.getFilesDir(), "temp/tempMusics"), take.getParentFile());
        assertTrue(a.isFinishing());
        assertEquals("Audio Saved", ShadowToast.getTextOfLatestToast());

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(take.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // In a 44-byte canonical WAV header, offset 24 is the sample rate and offset 40 the data
        // size. The values 44100 Hz and 14 bytes show the two parts were joined with nothing in
        // between.
        assertEquals(44100, wav.getInt(24));
        assertEquals(14, wav.getInt(40));
        assertArrayEquals(voice, Arrays.copyOfRange(wav.array(), 44, wav.capacity()));
    }

    @Test
    public void previewWithNothingRecordedFailsAndIsRefusedDuringCountdown() {
        NITYASWARUP_VoiceRecorderActivity a = open().get();
        // Play and pause with nothing recorded, then preview: the failure toast shows, nothing
        // starts, and the screen still finishes.
        click(a, R.id.playPause);
        click(a, R.id.playPause);
        click(a, R.id.preview);
        assertEquals("Failed to record please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        ActivityController<NITYASWARUP_VoiceRecorderActivity> c = open();
        a = c.get();
        // Toasts are cleared so that a null latest toast proves the refused preview showed none.
        ShadowToast.reset();
        click(a, R.id.recordAudio);
        // A pause and resume during the countdown, then preview: no toast appears and the screen
        // stays open.
        c.pause().resume();
        click(a, R.id.preview);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void countdownIgnoresRecordStartsOverAfterPauseAndBackFinishesPausedTake() throws Exception {
        ActivityController<NITYASWARUP_VoiceRecorderActivity> c = open();
        NITYASWARUP_VoiceRecorderActivity a = c.get();
        click(a, R.id.recordAudio);
        // The record control is disabled while the countdown runs.
        assertFalse(a.findViewById(R.id.recordAudio).isEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Pausing 2 s into the countdown stops it; the 3 s idled after that create no recorder and
        // start no playback.
        c.pause();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(a.recorder);
        assertFalse(a.mediaPlayer.isPlaying());
        c.resume();
        ShadowLooper.idleMainLooper();
        // Resume starts the countdown over at "4", and after 4 more seconds the recording runs.
        assertEquals("4", text(a, R.id.countDownText));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.recording, icon(a, R.id.recordAudio));

        byte[] voice = pcm(1200, -1200, 5);
        speak(voice);
        // The take is paused, then back finishes the screen; audioFile holds a WAV whose data is
        // the 6 spoken bytes.
        click(a, R.id.recordAudio);
        click(a, R.id.ivback);
        assertTrue(a.isFinishing());
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(a.audioFile.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(voice.length, wav.getInt(40));
        assertArrayEquals(voice, Arrays.copyOfRange(wav.array(), 44, wav.capacity()));

        // Teardown must release the player (END), drop the seek-bar updater from its handler and
        // release the visualizer, which then throws IllegalStateException on use.
        c.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
        assertFalse(a.seekBarHandler.hasCallbacks(a.seekBarRunnable));
        assertThrows(IllegalStateException.class, () -> a.mVisualizer.getEnabled());
    }

    @Test
    public void savedLyricsComeBackAndClearedStayCleared() {
        Activity a = open().get();
        ((TextView) a.findViewById(R.id.lyricsEditText)).setText("Mic check one two");
        // Saved lyrics come back in a new instance of the screen, and after Clear All the empty
        // text comes back too.
        click(a, R.id.saveLyrics);

        a = open().get();
        assertEquals("Mic check one two", text(a, R.id.lyricsEditText));
        click(a, R.id.clearAll);
        assertEquals("", text(a, R.id.lyricsEditText));

        a = open().get();
        assertEquals("", text(a, R.id.lyricsEditText));
    }
}
