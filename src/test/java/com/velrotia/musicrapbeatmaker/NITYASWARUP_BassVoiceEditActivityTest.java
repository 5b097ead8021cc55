/*
 * Robolectric tests for the voice edit screen, which plays a beat on chan1 and a voice on chan2
 * through BASS. Each test writes WAV files to the cache dir, launches the activity and drives its
 * views by click, touch or setProgress. It then checks channel positions, effect handles and
 * attributes, the attributes read by reflection from the BASS class's channel map. Playback time
 * follows the paused main looper and clock, which the tests advance. The position timer runs on a
 * real thread, so the tests wait for it with short sleeps.
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaygoo.widget.RangeSeekBar;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** On the 1080x1920 screen of the layouts' design, where the preset list shows rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NITYASWARUP_BassVoiceEditActivityTest {

    /**
     * The beat is written at 2·FREQ; PITCH and VOL are the attribute keys passed to attr.
     */
    static final int FREQ = 8000, PITCH = BASS_FX.BASS_ATTRIB_TEMPO_PITCH, VOL = BASS.BASS_ATTRIB_VOL;
    /**
     * Set by launch, so after a second launch it refers to the newer activity only.
     */
    ActivityController<NITYASWARUP_BassVoiceEditActivity> controller;
    /**
     * The PCM bytes of the voice last written, compared later with the saved file.
     */
    byte[] voice;

    /** Writes a mono 16-bit WAV of n samples (sample i = i * step) and returns its PCM data. */
    static byte[] wav(File f, int freq, int n, int step) throws Exception {
        // A 44-byte header plus 2 bytes per mono 16-bit sample, little-endian as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size 36 + data, fmt size 16, PCM format 1, 1 channel, rate,
        // byte rate 2·freq, block align 2, 16 bits, then data size 2·n. For example, 8240 samples
        // give 16480 data bytes.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(freq).putInt(2 * freq).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // The short cast wraps values above 32767, so with step 7 the ramp turns negative partway
        // through the voice.
        for (int i = 0; i < n; i++) b.putShort((short) (i * step));
        Files.write(f.toPath(), b.array());
        return Arrays.copyOfRange(b.array(), 44, b.capacity());
    }

    /**
     * Starts the screen as the recorder does: a 2 s beat at twice the voice's rate and, unless
     * missing, a voice of 1.03 s.
     */
    NITYASWARUP_BassVoiceEditActivity launch(boolean withVoice) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File rec = new File(dir, "voice.wav"), beat = new File(dir, "beat.wav");
        // 4·FREQ = 32000 samples at 16000 Hz, which is 2 s.
        wav(beat, 2 * FREQ, 4 * FREQ, 3);
        // FREQ + 240 = 8240 samples at 8000 Hz, which is 1.03 s. When withVoice is false, the path
        // is still passed but nothing is written to it.
        if (withVoice) voice = wav(rec, FREQ, FREQ + 240, 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NITYASWARUP_BassVoiceEditActivity.class);
        intent.putExtra("recordedAudio", rec.getAbsolutePath());
        intent.putExtra("musicFile", beat.getPath());
        // setup runs create, start and resume, so playback begins before the test continues.
        controller = Robolectric.buildActivity(NITYASWARUP_BassVoiceEditActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void stopTimer() {
        // Runs after every test and pauses only the activity from the last launch.
        controller.pause();
    }

    static long pos(int chan) {
        return BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE);
    }

    /**
     * Converting with each channel's own rate makes the 8000 Hz voice and 16000 Hz beat comparable
     * in seconds.
     */
    static double secs(int chan) {
        return BASS.BASS_ChannelBytes2Seconds(chan, pos(chan));
    }

    /** A channel attribute as the BASS stand-in stores it: the app calls no getter for it. */
    @SuppressWarnings("unchecked")
    static Float attr(int chan, int attrib) throws Exception {
        // Reaches the channel map, then the channel's attribute map. Returns null when the
        // attribute was never set.
        Field chans = BASS.class.getDeclaredField("CHANS");
        chans.setAccessible(true);
        Object c = ((Map<Integer, ?>) chans.get(null)).get(chan);
        Field attribs = c.getClass().getDeclaredField("attribs");
        attribs.setAccessible(true);
        return ((Map<Integer, Float>) attribs.get(c)).get(attrib);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void bothTracksPlayLoopTogetherPauseResumeAndSeek() throws Exception {
        NITYASWARUP_BassVoiceEditActivity a = launch(true);
        SeekBar seek = a.findViewById(R.id.musicSeekBar);
        // The seek bar counts voice bytes: 2 × 8240 = 16480.
        assertEquals(2 * (FREQ + 240), seek.getMax());
        double start = secs(a.chan2);
        // Advancing the paused looper 300 ms moves both channels forward by exactly 0.3 s, showing
        // they play in step.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        long at = pos(a.chan2);
        assertEquals(start + 0.3, secs(a.chan2), 1e-9);
        assertEquals(start + 0.3, secs(a.chan1), 1e-9);
        // The position timer is a real thread: let it tick until the seek bar shows the position.
        for (int i = 0; i < 100 && seek.getProgress() != at; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(at, seek.getProgress());

        View playPause = a.findViewById(R.id.playPause);
        Rect shown = new Rect();
        assertTrue(playPause.getGlobalVisibleRect(shown));
        // The visible height equals the full height, so the button is fully on screen at this
        // size.
        assertEquals(playPause.getHeight(), shown.height());
        playPause.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // While paused, 500 ms pass with neither position moving.
        assertEquals(at, pos(a.chan2));
        assertEquals(start + 0.3, secs(a.chan1), 1e-9);
        playPause.performClick();
        // The voice ends and loops on its own between two ticks of the timer; the next tick still
        // sends both tracks back to the start together.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1060 - Math.round(secs(a.chan2) * 1000)));
        // Only the timer's tick returns the beat to 0, so the test waits for it.
        for (int i = 0; i < 100 && pos(a.chan1) != 0; i++) Thread.sleep(20);
        assertEquals(0, pos(a.chan1));
        assertEquals(0, pos(a.chan2));

        // Three quarters of the width should land near 12360 of 16480, within the asserted
        // 8000..16000.
        float x = seek.getWidth() * 3 / 4f, y = seek.getHeight() / 2f;
        touch(seek, MotionEvent.ACTION_DOWN, x, y);
        touch(seek, MotionEvent.ACTION_UP, x, y);
        int to = seek.getProgress();
        assertTrue(to > FREQ && to < 2 * FREQ);
        // Clearing the low bit aligns the seek to a 2-byte sample: 12361 becomes 12360.
        assertEquals(to & ~1, pos(a.chan2));
        // The tolerance is one beat sample, 1/16000 s.
        assertEquals(secs(a.chan2), secs(a.chan1), 1.0 / (2 * FREQ));
    }

    @Test
    public void volumeSlidersSetTheirOwnChannelsVolume() throws Exception {
        NITYASWARUP_BassVoiceEditActivity a = launch(true);
        assertEquals(0.5f, attr(a.chan1, VOL), 0);
        assertEquals(0.5f, attr(a.chan2, VOL), 0);
        ((RangeSeekBar) a.findViewById(R.id.beatSeekBar)).setProgress(80);
        assertEquals(0.8f, attr(a.chan1, VOL), 1e-6);

        View voiceSlider = a.findViewById(R.id.voiceOneSeekbar);
        float x = voiceSlider.getWidth() / 2f;
        touch(voiceSlider, MotionEvent.ACTION_DOWN, x, voiceSlider.getHeight() / 2f);
        // A press without moving leaves the voice volume at 0.5.
        assertEquals(0.5f, attr(a.chan2, VOL), 1e-6);
        // Dragging to the slider's top edge gives the voice full volume and leaves the beat at
        // 0.8.
        touch(voiceSlider, MotionEvent.ACTION_MOVE, x, 0);
        touch(voiceSlider, MotionEvent.ACTION_UP, x, 0);
        assertEquals(1f, attr(a.chan2, VOL), 0);
        assertEquals(0.8f, attr(a.chan1, VOL), 1e-6);
    }

    @Test
    public void effectButtonsShowPagesAndSwitchesAddAndRemoveVoiceEffects() throws Exception {
        NITYASWARUP_BassVoiceEditActivity a = launch(true);
        ViewPager pager = a.findViewById(R.id.effectViewPager);
        // Each pair is a button and the pager page it should select.
        int[][] pages = {{R.id.reverb, 1}, {R.id.duet, 2}, {R.id.voiceChanger, 3}, {R.id.equalizer, 0}};
        for (int[] page : pages) {
            a.findViewById(page[0]).performClick();
            assertEquals(page[1], pager.getCurrentItem());
        }

        int[] switches = {R.id.highPassSwitch, R.id.lowPassSwitch, R.id.reverbSwitch, R.id.chorusSwitch};
        for (int id : switches) a.findViewById(id).performClick();
        int[] fx = {a.highPassHandle, a.lowPassHandle, a.reverbHandle, a.chorusHandle};
        Object[] params = {a.biQuadHighPass, a.biQuadLowPass, a.freeverb, a.chorus};
        for (int i = 0; i < 4; i++) {
            // Setting parameters succeeds only on a live effect handle. Removal from the beat
            // fails, so the effect is not on chan1.
            assertTrue(BASS.BASS_FXSetParameters(fx[i], params[i]));
            assertFalse(BASS.BASS_ChannelRemoveFX(a.chan1, fx[i]));
        }

        // Expected mappings from progress: centers add 1 (999 gives 1000), gains subtract 15 (27
        // gives 12, 0 gives -15), feedback subtracts 99, and chorus frequency divides by 10 (25
        // gives 2.5).
        int[][] sliders = {{R.id.highPassCenter, 999}, {R.id.highPassGain, 27}, {R.id.lowPassCenter, 299},
                {R.id.lowPassGain, 0}, {R.id.roomSizeSeek, 1}, {R.id.chorusDelay, 12}, {R.id.chorusDepth, 40},
                {R.id.chorusFeedback, 0}, {R.id.chorusFrequency, 25}, {R.id.chorusWetDry, 70}};
        for (int[] s : sliders) ((SeekBar) a.findViewById(s[0])).setProgress(s[1]);
        assertArrayEquals(new float[]{1000, 12, 300, -15, 1, 12, 40, -99, 2.5f, 70}, new float[]{
                a.biQuadHighPass.fCenter, a.biQuadHighPass.fGain, a.biQuadLowPass.fCenter, a.biQuadLowPass.fGain,
                a.freeverb.fRoomSize, a.chorus.fDelay, a.chorus.fDepth, a.chorus.fFeedback, a.chorus.fFrequency,
                a.chorus.fWetDryMix}, 1e-6f);

        for (int id : switches) a.findViewById(id).performClick();
        // A second click turns each switch off, after which its handle no longer takes parameters.
        for (int i = 0; i < 4; i++) assertFalse(BASS.BASS_FXSetParameters(fx[i], params[i]));
    }

    @Test
    public void voiceButtonsSlidersAndPresetsChangeTheVoiceOnly() throws Exception {
        NITYASWARUP_BassVoiceEditActivity a = launch(true);
        int[] buttons = {R.id.female, R.id.male, R.id.minion, R.id.chipmunk};
        // Each pair is the pitch in semitones and the rate ratio the button gives the voice, in
        // button order.
        float[][] pitchRatio = {{5, 1.05f}, {-2, 1}, {11, 1.7f}, {12.1f, 1.704f}};
        for (int i = 0; i < 4; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(pitchRatio[i][0], attr(a.chan2, PITCH), 1e-5);
            assertEquals(pitchRatio[i][1], BASS_FX.BASS_FX_TempoGetRateRatio(a.chan2), 1e-5);
        }
        // No button sets a pitch on the beat.
        assertNull(attr(a.chan1, PITCH));

        ((SeekBar) a.findViewById(R.id.pitchSeek)).setProgress(20);
        ((SeekBar) a.findViewById(R.id.tempoSeek)).setProgress(80);
        View onOff = a.findViewById(R.id.voiceSwitch);
        // Switching on applies the pitch and tempo sliders' values (8 and 1.3 here); switching off
        // resets them to 0 and 1.
        onOff.performClick();
        assertEquals(8, attr(a.chan2, PITCH), 0);
        assertEquals(1.3f, BASS_FX.BASS_FX_TempoGetRateRatio(a.chan2), 1e-6);
        onOff.performClick();
        assertEquals(0, attr(a.chan2, PITCH), 0);
        assertEquals(1, BASS_FX.BASS_FX_TempoGetRateRatio(a.chan2), 0);

        ListView presets = a.findViewById(R.id.voiceList);
        // The second preset adds echo and reverb, whose handles are at indexes 7 and 8 of the
        // handle list.
        presets.performItemClick(presets.getChildAt(1), 1, 1);
        NITYASWARUP_AudioProfile echoHall = a.audioProfile;
        int echo = a.handles.get(7), reverb = a.handles.get(8);
        assertTrue(BASS.BASS_FXSetParameters(echo, echoHall.getEcho2()));
        assertTrue(BASS.BASS_FXSetParameters(reverb, echoHall.getFreeverb()));
        assertFalse(BASS.BASS_ChannelRemoveFX(a.chan1, echo));
        // The first preset removes those effects, installs the flanger at index 4 and sets pitch
        // -2.
        presets.performItemClick(presets.getChildAt(0), 0, 0);
        assertFalse(BASS.BASS_FXSetParameters(echo, echoHall.getEcho2()));
        assertFalse(BASS.BASS_FXSetParameters(reverb, echoHall.getFreeverb()));
        assertTrue(BASS.BASS_FXSetParameters(a.handles.get(4), a.audioProfile.getDx8Flanger()));
        assertEquals(-2, attr(a.chan2, PITCH), 0);
    }

    @Test
    public void saveWritesTheVoiceAndReturnsToMainScreen() throws Exception {
        NITYASWARUP_BassVoiceEditActivity a = launch(true);
        PausedExecutorService background = new PausedExecutorService();
        // Holds AsyncTask background work until runAll, so the saving dialog can be checked while
        // the save is pending.
        ShadowPausedAsyncTask.overrideExecutor(background);
        a.findViewById(R.id.ivoption).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        assertEquals("Saving Audio...", ((TextView) saving.findViewById(R.id.loadingAudioText)).getText().toString());

        background.runAll();
        // Runs the main-thread work posted after the background step.
        ShadowLooper.idleMainLooper();
        assertFalse(saving.isShowing());
        assertEquals("Audio Save Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(NITYASWARUP_MainActivity.class.getName(), NITYASWARUP_MainActivityTest.next(a));
        assertTrue(a.isFinishing());

        File[] saved = new File(NITYASWARUP_FileUtils.getDefaultPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Audio_.+\\.mp3"));
        byte[] b = Files.readAllBytes(saved[0].toPath());
        // Offset 24 holds the rate in a WAV header, so the saved bytes are the voice's WAV at FREQ
        // with the PCM unchanged from offset 44.
        assertEquals(FREQ, ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(24));
        assertArrayEquals(voice, Arrays.copyOfRange(b, 44, b.length));

        // A voice file gone by the time of saving gives a failure, not a success.
        a = launch(true);
        new File(a.getCacheDir(), "voice.wav").delete();
        a.findViewById(R.id.ivoption).performClick();
        background.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
        // Still one file, so the failed save wrote nothing.
        assertEquals(1, new File(NITYASWARUP_FileUtils.getDefaultPath()).listFiles().length);
    }

    @Test
    public void missingVoiceFileClosesAndBackWithoutAdStopsAndOpensMain() throws Exception {
        NITYASWARUP_BassVoiceEditActivity a = launch(false);
        // With no voice file, the screen shows the toast and finishes at once.
        assertEquals("Failed to load file second", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        a = launch(true);
        a.findViewById(R.id.ivback).performClick();
        assertEquals(NITYASWARUP_MainActivity.class.getName(), NITYASWARUP_MainActivityTest.next(a));
        assertTrue(a.isFinishing());
        long at = pos(a.chan2);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The position does not move after back, so playback has stopped.
        assertEquals(at, pos(a.chan2));
    }
}
