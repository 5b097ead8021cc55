/*
 * Robolectric tests of the trim editor, reached as Select Song reaches it. The Yes button of
 * showTrimDialog starts the editor for result with request code 110 and the file under "path", and
 * the test builds the editor from that intent. The generated beats are mono 8000 Hz 16-bit WAVs
 * whose sample i is (short) i, so the samples of a saved file show which range was kept. Start and
 * end marks are seek-bar progress in milliseconds. Saving writes a WAV and returns its path, which
 * Select Song passes on to the recorder; back, an empty range and an unreadable file give no OK
 * result.
 */
package com.velrotia.musicrapbeatmaker.audiomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import com.velrotia.musicrapbeatmaker.NITYASWARUP_SelectSongActivity;
import com.velrotia.musicrapbeatmaker.NITYASWARUP_VoiceRecorderActivity;
import com.velrotia.musicrapbeatmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NITYASWARUP_RingdroidEditActivityTest {

    /**
     * Both are kept so the editor's result can be fed back to Select Song through receiveResult.
     */
    NITYASWARUP_SelectSongActivity selectSong;
    IntentForResult trim;

    /** A mono 8000 Hz 16-bit WAV of 2 s whose sample i is (short) i. */
    static String beat() throws Exception {
        // Two seconds at 8000 Hz is 16000 samples.
        int n = 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // The canonical 44-byte header: RIFF size 36 plus data bytes; an fmt chunk of 16 with PCM
        // format 1; 1 channel; 8000 Hz; byte rate 16000 (8000 × 2); block align 2; 16 bits; then
        // the data size.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // All 16000 values stay below 32767, so sample i reads back as i.
        for (int i = 0; i < n; i++) b.putShort((short) i);
        File f = File.createTempFile("beat", ".wav");
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    /** Select Song's trim dialog, Yes: the editor built from the intent it starts. */
    Activity openEditor(String path) {
        selectSong = Robolectric.setupActivity(NITYASWARUP_SelectSongActivity.class);
        selectSong.showTrimDialog(path);
        ShadowDialog.getLatestDialog().findViewById(R.id.trimYes).performClick();
        // Clearing after taking the intent means later getNextStartedActivity calls see only what
        // result handling starts.
        trim = shadowOf(selectSong).getNextStartedActivityForResult();
        shadowOf(selectSong).clearNextStartedActivities();
        assertEquals(110, trim.requestCode);
        assertEquals(path, trim.intent.getStringExtra("path"));
        // Robolectric does not launch the started intent, so the editor is built from it here.
        return Robolectric.buildActivity(NITYASWARUP_RingdroidEditActivity.class, trim.intent).setup().get();
    }

    static void marks(Activity editor, int startMs, int endMs) {
        ((SeekBar) editor.findViewById(R.id.startSeek)).setProgress(startMs);
        ((SeekBar) editor.findViewById(R.id.endSeek)).setProgress(endMs);
    }

    static int files(Activity a) {
        // Counts files left in files/temp/tempMusics; a missing directory gives a null list and
        // counts as 0.
        String[] l = new File(a.getFilesDir(), "temp/tempMusics").list();
        return l == null ? 0 : l.length;
    }

    @Test
    public void saveKeepsSamplesBetweenMarksAndSelectSongRecordsThem() throws Exception {
        Activity editor = openEditor(beat());
        // At 8000 Hz, 500 ms and 1250 ms are samples 4000 and 10000, so 6000 samples (12000 bytes)
        // are kept, starting with the value 4000.
        marks(editor, 500, 1250);
        editor.findViewById(R.id.ivoption).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent data = shadowOf(editor).getResultIntent();
        String out = data.getStringExtra("path");
        ByteBuffer w = ByteBuffer.wrap(Files.readAllBytes(new File(out).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int bytes = 2 * (10000 - 4000);
        assertEquals(44 + bytes, w.capacity());
        // The RIFF size is the file length minus 8: 36 + 12000.
        assertEquals(36 + bytes, w.getInt(4));
        assertEquals(1, w.getShort(22));
        assertEquals(8000, w.getInt(24));
        assertEquals(bytes, w.getInt(40));
        for (int k = 0; k < bytes / 2; k++) assertEquals((short) (4000 + k), w.getShort(44 + 2 * k));

        // Feeding the OK result back makes Select Song start the recorder with the trimmed file's
        // path.
        shadowOf(selectSong).receiveResult(trim.intent, Activity.RESULT_OK, data);
        Intent rec = shadowOf(selectSong).getNextStartedActivity();
        assertEquals(NITYASWARUP_VoiceRecorderActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals(out, rec.getStringExtra("path"));
    }

    @Test
    public void backEmptyRangeAndBadFileSaveNothing() throws Exception {
        Activity editor = openEditor(beat());
        // Equal marks are refused with a toast: no finish, no OK result and no file written.
        marks(editor, 1000, 1000);
        editor.findViewById(R.id.ivoption).performClick();
        assertEquals("End must be after start", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(0, files(editor));

        editor.findViewById(R.id.ivback).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Relays the editor's cancel result to Select Song, which shows "Trim cancelled" and
        // starts nothing.
        shadowOf(selectSong).receiveResult(trim.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Trim cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selectSong).getNextStartedActivity());

        // A path that does not exist makes the editor show "Failed to load file" and finish at
        // once without an OK result.
        Activity bad = openEditor(new File(editor.getFilesDir(), "missing.wav").getPath());
        assertEquals("Failed to load file", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(bad).getResultCode());
    }
}
