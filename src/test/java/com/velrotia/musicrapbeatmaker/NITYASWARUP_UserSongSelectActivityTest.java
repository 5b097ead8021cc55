/*
 * Robolectric tests of the song picker. They put audio rows into the test MediaStore with real
 * files behind them, open the picker, and read its two RecyclerViews row by row: the folders, and
 * the songs of the chosen folder. AsyncTask work runs inline on the calling thread, but
 * onPostExecute still waits for the main looper, so the looper idle inside row() is what delivers
 * the loaded lists. The tests check folder order, play and pause, switching folders, returning the
 * picked path as the result, and cancelling.
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NITYASWARUP_UserSongSelectActivityTest {

    /**
     * Set by launch(); tests read the activity's fields and drive its lifecycle through the
     * controller.
     */
    ActivityController<NITYASWARUP_UserSongSelectActivity> controller;
    NITYASWARUP_UserSongSelectActivity activity;

    @Before
    public void runTasksInline() {
        // doInBackground runs at once; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NITYASWARUP_UserSongSelectActivity.class);
        controller = Robolectric.buildActivity(NITYASWARUP_UserSongSelectActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Lets the activity's window lay a list out, then returns row i as it shows there. */
    View row(int listId, int i) {
        // Idling first runs posted task results and pending layout, so the item count and view
        // holders match the latest data.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(listId);
        // Returns null past the last item, which is how texts() knows to stop.
        return i < list.getAdapter().getItemCount() ? list.findViewHolderForAdapterPosition(i).itemView : null;
    }

    int border(int i) {
        // The folder row's highlight: the tests expect transparent for folders not chosen and
        // colorAccent for the chosen one. The cast needs the border's background to be a
        // ColorDrawable.
        return ((ColorDrawable) row(R.id.userSongsFolders, i).findViewById(R.id.border).getBackground()).getColor();
    }

    List<String> texts(int listId, int textId) {
        List<String> texts = new ArrayList<>();
        // Reads rows 0, 1, 2 and so on until row() returns null, so the result has one entry per
        // adapter item.
        for (View row; (row = row(listId, texts.size())) != null; )
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        return texts;
    }

    /** Adds a song to the fake media store, which names the file itself, and makes that file. */
    static String addSong(String folder) throws Exception {
        ContentValues values = new ContentValues();
        // The songs share one DISPLAY_NAME, so two inserts into "Rap" still differ only by the
        // file name the store assigns.
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + folder);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA path is assigned by the store, so it is read back to learn where the file must
        // be created; the picker then finds both the row and a file on disk.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            // createNewFile returns false for an existing path, so two inserts given the same path
            // would fail here.
            assertTrue(file.createNewFile());
            return file.getPath();
        }
    }

    @Test
    public void foldersListTheirSongsWhichPlayPauseAndOneIsPicked() throws Exception {
        // The tests expect folders in the order their first songs were added (Rap, then Loops),
        // and the first folder's songs showing at launch.
        String one = addSong("Rap"), two = addSong("Rap"), three = addSong("Loops");
        // Only the second song gets media info (3000 ms); it is the song this test plays, and the
        // shadow player needs that info to prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two), new ShadowMediaPlayer.MediaInfo(3000, 0));

        launch();
        assertEquals(Arrays.asList("Rap", "Loops"), texts(R.id.userSongsFolders, R.id.folderName));
        assertEquals(Arrays.asList(new File(one).getName(), new File(two).getName()),
                texts(R.id.userSongsFiles, R.id.musicTitle));
        // A second tap on the playing song pauses it rather than starting it again.
        row(R.id.userSongsFiles, 1).findViewById(R.id.playPause).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        row(R.id.userSongsFiles, 1).findViewById(R.id.playPause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());

        // Tapping the second folder lists its one song and moves the accent border from row 0 to
        // row 1.
        row(R.id.userSongsFolders, 1).findViewById(R.id.folderParent).performClick();
        assertEquals(Arrays.asList(new File(three).getName()), texts(R.id.userSongsFiles, R.id.musicTitle));
        assertEquals(Color.TRANSPARENT, border(0));
        assertEquals(activity.getColor(R.color.colorAccent), border(1));

        // Selecting the Loops song finishes the picker with RESULT_OK and the song's file path
        // under "path".
        row(R.id.userSongsFiles, 0).findViewById(R.id.selectMusic).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(three, shadowOf(activity).getResultIntent().getStringExtra("path"));
        // Destroying the picker must release its player, which the shadow reports as state END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void noAudioShowsNoFoldersAndBackCancels() {
        // With no audio rows the folder list is empty, and back finishes the picker with
        // RESULT_CANCELED.
        launch();
        assertEquals(Arrays.asList(), texts(R.id.userSongsFolders, R.id.folderName));

        activity.findViewById(R.id.ivback).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
