/*
 * Robolectric tests for the beat selection screen, set up fresh before each test. row idles the
 * main looper so the RecyclerView binds its rows, then returns the requested row's view. The tests
 * check the list against the assets' beats folder and play/pause through the activity's
 * MediaPlayer. They also check that a selected beat is copied and the trim dialog leads on, and
 * they feed back results from the device song picker (request 101) and the trim screen (request
 * 110).
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotia.musicrapbeatmaker.audiomixer.NITYASWARUP_RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NITYASWARUP_SelectSongActivityTest {

    ActivityController<NITYASWARUP_SelectSongActivity> controller;
    NITYASWARUP_SelectSongActivity activity;
    ShadowActivity shadow;

    @Before
    public void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NITYASWARUP_SelectSongActivity.class);
        controller = Robolectric.buildActivity(NITYASWARUP_SelectSongActivity.class, intent).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    /** Lets the activity's window lay the beat list out, then returns row i as it shows there. */
    View row(int i) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.beatRecyclerList);
        // Returns null for a row not laid out, so i must be on screen or the call throws.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    String title(int i) {
        return ((TextView) row(i).findViewById(R.id.musicTitle)).getText().toString();
    }

    /** Checks that the intent opens the given screen and returns its "path". */
    static String path(Intent intent, Class<?> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("path");
    }

    @Test
    public void listsEveryBeatAndPlayPausesIt() throws Exception {
        // This path is relative to the working directory, so the test must run from the module
        // directory.
        String[] beats = new File("src/main/assets/beats").list();
        Arrays.sort(beats);
        RecyclerView list = activity.findViewById(R.id.beatRecyclerList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(title(i));
        // Sorted on both sides, because the list's own order is not checked.
        titles.sort(null);
        assertEquals(Arrays.asList(beats), titles);

        // Every openFd gives a new descriptor into the packed assets, so the offset names the beat.
        DataSource.setFileDescriptorTransform((fd, offset) -> "assets@" + offset);
        try (AssetFileDescriptor afd = activity.getAssets().openFd("beats/" + title(1))) {
            // MediaInfo gives a 3000 ms duration and no preparation delay, so the player for row
            // 1's beat can prepare and play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        row(1).findViewById(R.id.playPause).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        row(1).findViewById(R.id.playPause).performClick();
        // The same button toggles: the first click plays and the second pauses.
        assertFalse(activity.mediaPlayer.isPlaying());

        controller.pause().stop().destroy();
        // Destroying the activity releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void selectedBeatIsCopiedAndTrimDialogLeadsOn() throws Exception {
        row(0).findViewById(R.id.selectMusic).performClick();
        // The selected beat is copied under its own name into the temp music folder, byte for
        // byte.
        String copy = NITYASWARUP_FileUtils.getTempMusics() + title(0);
        try (InputStream in = activity.getAssets().open("beats/" + title(0))) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(copy).toPath()));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.trimNo).performClick();
        // Declining the trim opens the recorder with the copy's path.
        assertEquals(copy, path(shadow.getNextStartedActivity(), NITYASWARUP_VoiceRecorderActivity.class));

        row(0).findViewById(R.id.selectMusic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.trimYes).performClick();
        ShadowActivity.IntentForResult trim = shadow.getNextStartedActivityForResult();
        assertEquals(110, trim.requestCode);
        // Accepting the trim opens the trim screen for a result, with the copy's path.
        assertEquals(copy, path(trim.intent, NITYASWARUP_RingdroidEditActivity.class));
    }

    @Test
    public void deviceSongAndTrimResultsComeBack() {
        activity.findViewById(R.id.fromStorage).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        path(picker.intent, NITYASWARUP_UserSongSelectActivity.class);
        // The picked path returns as an OK result, and the trim dialog then opens for it.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/Music/a.mp3"));
        ShadowDialog.getLatestDialog().findViewById(R.id.trimYes).performClick();
        ShadowActivity.IntentForResult trim = shadow.getNextStartedActivityForResult();
        assertEquals(110, trim.requestCode);
        assertEquals("/sdcard/Music/a.mp3", path(trim.intent, NITYASWARUP_RingdroidEditActivity.class));

        shadow.receiveResult(trim.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/tmp/cut.mp3"));
        // An OK trim result opens the recorder with the trimmed file.
        assertEquals("/tmp/cut.mp3", path(shadow.getNextStartedActivity(), NITYASWARUP_VoiceRecorderActivity.class));

        // Empties the queue so the null check shows that a cancel starts nothing.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(trim.intent, Activity.RESULT_CANCELED, null);
        // A canceled trim with no data only shows a toast.
        assertEquals("Trim cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }
}
