package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotia.musicrapbeatmaker.audiomixer.NITYASWARUP_RingdroidEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class NITYASWARUP_SelectSongActivityTest {

    static NITYASWARUP_SelectSongActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NITYASWARUP_SelectSongActivity.class);
        return Robolectric.buildActivity(NITYASWARUP_SelectSongActivity.class, intent).setup().get();
    }

    /** Lays the list out so its rows bind, then returns row i. */
    static View row(RecyclerView list, int i) {
        ShadowLooper.idleMainLooper();
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId();
    }

    static String started(ShadowActivity.IntentForResult next, int requestCode, Class<?> type) {
        assertEquals(requestCode, next.requestCode);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next.intent.getStringExtra("path");
    }

    @Test
    public void listsEveryBeatAndPlayPausesIt() throws Exception {
        NITYASWARUP_SelectSongActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.beatRecyclerList);
        String[] beats = new File("src/main/assets/beats").list();
        Arrays.sort(beats);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.musicTitle)).getText().toString());
        titles.sort(null);
        assertEquals(Arrays.asList(beats), titles);

        String title = ((TextView) row(list, 1).findViewById(R.id.musicTitle)).getText().toString();
        // Every openFd gives a new descriptor into the packed assets, so the offset names the beat.
        DataSource.setFileDescriptorTransform((fd, offset) -> "assets@" + offset);
        try (AssetFileDescriptor afd = activity.getAssets().openFd("beats/" + title)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        row(list, 1).findViewById(R.id.playPause).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(row(list, 1)));
        row(list, 1).findViewById(R.id.playPause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(row(list, 1)));
    }

    @Test
    public void selectedBeatIsCopiedAndTrimDialogLeadsOn() throws Exception {
        NITYASWARUP_SelectSongActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView list = activity.findViewById(R.id.beatRecyclerList);
        String title = ((TextView) row(list, 0).findViewById(R.id.musicTitle)).getText().toString();

        row(list, 0).findViewById(R.id.selectMusic).performClick();
        String copy = NITYASWARUP_FileUtils.getTempMusics() + title;
        try (InputStream in = activity.getAssets().open("beats/" + title)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(copy).toPath()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.trimNo).performClick();
        Intent recorder = shadow.getNextStartedActivity();
        assertEquals(NITYASWARUP_VoiceRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(copy, recorder.getStringExtra("path"));
        assertFalse(dialog.isShowing());

        row(list, 0).findViewById(R.id.selectMusic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.trimYes).performClick();
        assertEquals(copy, started(shadow.getNextStartedActivityForResult(), 110, NITYASWARUP_RingdroidEditActivity.class));
    }

    @Test
    public void deviceSongAndTrimResultsComeBack() {
        NITYASWARUP_SelectSongActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.fromStorage).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        started(picker, 101, NITYASWARUP_UserSongSelectActivity.class);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/Music/a.mp3"));
        ShadowDialog.getLatestDialog().findViewById(R.id.trimYes).performClick();
        ShadowActivity.IntentForResult trim = shadow.getNextStartedActivityForResult();
        assertEquals("/sdcard/Music/a.mp3", started(trim, 110, NITYASWARUP_RingdroidEditActivity.class));

        shadow.receiveResult(trim.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/tmp/cut.mp3"));
        Intent recorder = shadow.getNextStartedActivity();
        assertEquals(NITYASWARUP_VoiceRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("/tmp/cut.mp3", recorder.getStringExtra("path"));

        shadow.clearNextStartedActivities();
        shadow.receiveResult(trim.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Trim cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }
}
