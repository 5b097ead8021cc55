/*
 * Robolectric tests for the My Creations screen. launch makes four empty files in the music folder
 * and opens the activity. grid idles the main looper so the grid lays out its cells before they
 * are read. The tests check which files are listed and in what order, the intents sent by a cell's
 * play and share buttons, the delete confirmation, and the back button.
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NITYASWARUP_CreationActivityTest {

    /** Puts a.mp3, b.MP3, c.mp3 and d.wav in the Musics folder, then opens My Creations as the main screen does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The instance is discarded; only its setup of static paths such as musicPath is used.
        new NITYASWARUP_FileUtils(app);
        for (String name : new String[]{"a.mp3", "b.MP3", "c.mp3", "d.wav"}) {
            // createNewFile returns false for an existing file, so a leftover file fails the
            // launch here.
            assertTrue(new File(NITYASWARUP_FileUtils.musicPath, name).createNewFile());
        }
        return Robolectric.buildActivity(NITYASWARUP_CreationActivity.class,
                new Intent(app, NITYASWARUP_CreationActivity.class)).setup().get();
    }

    /** The grid as the activity's own window lays it out. */
    static GridView grid(Activity activity) {
        // Runs pending main-thread work, including layout, so getChildAt returns cells.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.grid_view2);
    }

    static List<String> names(Activity activity) {
        GridView grid = grid(activity);
        List<String> names = new ArrayList<>();
        // Reads only cells that are laid out; all three fit on this screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static File music(String name) {
        return new File(NITYASWARUP_FileUtils.musicPath, name);
    }

    @Test
    public void gridShowsOnlyMp3sInReverseNameOrder() throws Exception {
        // d.wav is left out, the upper-case extension of b.MP3 still counts, and names are sorted
        // in reverse.
        assertEquals(Arrays.asList("c.mp3", "b.MP3", "a.mp3"), names(launch()));
    }

    @Test
    public void playAndShareSendTheCellsFile() throws Exception {
        Activity activity = launch();
        // Index 1 is b.MP3, given the reverse name order.
        View cell = grid(activity).getChildAt(1);
        // As Android does for the app's target: from N on, a file:// URI handed to another app throws.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }

        cell.findViewById(R.id.view1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(music("b.MP3")), play.getData());
        assertEquals("audio/*", play.getType());

        cell.findViewById(R.id.share1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT, and that intent's stream is the
        // same file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(music("b.MP3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // StrictMode policy is process-wide, so it is turned off before the next test.
        StrictMode.disableDeathOnFileUriExposure();
    }

    @Test
    public void deleteAsksThenNoKeepsAndYesRemovesTheFile() throws Exception {
        Activity activity = launch();

        grid(activity).getChildAt(1).findViewById(R.id.delete1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Delete !", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing No keeps the file and leaves the grid unchanged.
        assertTrue(music("b.MP3").exists());
        assertEquals(Arrays.asList("c.mp3", "b.MP3", "a.mp3"), names(activity));

        grid(activity).getChildAt(1).findViewById(R.id.delete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(music("b.MP3").exists());
        // Pressing Yes deletes the file, and the refreshed grid drops it.
        assertEquals(Arrays.asList("c.mp3", "a.mp3"), names(activity));
    }

    @Test
    public void backOpensMainScreenAndFinishes() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.backy).performClick();
        assertEquals(NITYASWARUP_MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back starts the main screen and finishes this one.
        assertTrue(activity.isFinishing());
    }
}
