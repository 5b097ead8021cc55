/*
 * Lets the user pick an audio file from the device's folders and returns its path to the caller. A
 * background task loads the folder list into a horizontal strip, then loads the first folder's
 * files into a vertical list, and each folder tap reloads the file list for that folder. One
 * MediaPlayer, created in init and released in onDestroy, previews files, and playingPosition
 * remembers which row it last started. Picking a file finishes with RESULT_OK and the path under
 * the "path" extra, while back finishes with RESULT_CANCELED.
 */
package com.velrotia.musicrapbeatmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

public class NITYASWARUP_UserSongSelectActivity extends Activity implements NITYASWARUP_UserSongFolderAdapter.UserBeatFolderClicksListener, NITYASWARUP_UserSongFileAdapter.UserBeatFileClicksListener {

    private static final String TAG = "USERSONGSELECT";
    Context mContext;
    RecyclerView userFoldersRecycler, userFilesRecycler;
    NITYASWARUP_UserSongFileAdapter userSongFileAdapter;
    NITYASWARUP_UserSongFolderAdapter userSongFolderAdapter;
    MediaPlayer mediaPlayer;
    int playingPosition = -1;
    NITYASWARUP_FontTextView my_header_text;
    LinearLayout top_bar;
    ImageView back, done, iv_line;


    private AdView adView;
    private FrameLayout adContainerView;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.nityaswarup_activity_user_song_select);
        mContext = this;

        initBannerAd();

        init();
        // setSize runs after init because it resizes views that init looks up, and before that the
        // fields are still null.
        setSize();
    }

    private void setSize() {

        int screenwidth = getResources().getDisplayMetrics().widthPixels;
        int screenheight = getResources().getDisplayMetrics().heightPixels;

        // Heights scale from a 1920-pixel-tall reference. On a 1280-pixel-tall screen the folder
        // strip gets 320 * 1280 / 1920 = 213 pixels, or 186 pixels with a 23-pixel top margin in
        // the branch for this brand on API level 24.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && Build.BRAND.equalsIgnoreCase("panasonic")) {
            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight * 280 / 1920);
            param3.topMargin = screenheight * 35 / 1920;
            userFoldersRecycler.setLayoutParams(param3);
        } else {
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight * 320 / 1920);
            userFoldersRecycler.setLayoutParams(param2);
        }

        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(screenwidth * 1052 / 1080, screenheight * 4 / 1920);
        iv_line.setLayoutParams(param4);
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onPause() {
        // The player is left untouched when nothing is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @SuppressLint("WrongConstant")
    private void init() {

        top_bar = findViewById(R.id.top_bar);
        my_header_text = findViewById(R.id.my_header_text);

        my_header_text.setText("Select Song");
        back = findViewById(R.id.ivback);
        done = findViewById(R.id.ivoption);
        done.setVisibility(View.INVISIBLE);
        iv_line = findViewById(R.id.iv_line);
        userFoldersRecycler = findViewById(R.id.userSongsFolders);
        userFilesRecycler = findViewById(R.id.userSongsFiles);
        findViewById(R.id.ivoption).setVisibility(View.INVISIBLE);

        // The player must exist before any loader finishes, since folder and file taps call into
        // it.
        mediaPlayer = new MediaPlayer();

        new folderLoader().execute();
    }

    @Override
    public void onFolderClick(final NITYASWARUP_Bucket folderName, int position) {
        // Setting the shared static before loading lets the file loader's notifyDataSetChanged on
        // the folder adapter move the accent border to this tile.
        NITYASWARUP_UserSongFolderAdapter.selectedPosition = position;
        mediaPlayer.pause();
        new filesLoader(folderName).execute();
    }

    public class folderLoader extends AsyncTask<Void, Void, Void> {

        ArrayList<NITYASWARUP_Bucket> folderList = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {
            folderList = NITYASWARUP_Helper.getAudioFolder(mContext);
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The folder adapter is built once the list is read. File loading starts only after
            // this, so filesLoader can rely on userSongFolderAdapter existing when it calls
            // notifyDataSetChanged.
            userSongFolderAdapter = new NITYASWARUP_UserSongFolderAdapter(mContext, folderList, NITYASWARUP_UserSongSelectActivity.this);
            userFoldersRecycler.setAdapter(userSongFolderAdapter);
            userFoldersRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

            // With no folders nothing more runs, and the file list is left without an adapter.
            if (folderList.size() != 0) {
                new filesLoader(folderList.get(0)).execute();
            }
        }
    }

    public class filesLoader extends AsyncTask<Void, Void, Void> {

        NITYASWARUP_Bucket folderBucket;
        ArrayList<String> audioPaths = new ArrayList<>();

        public filesLoader(NITYASWARUP_Bucket folder) {
            this.folderBucket = folder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            audioPaths = NITYASWARUP_Helper.getAudioByBucket(mContext, folderBucket.getPath());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            userFilesRecycler.setLayoutManager(new LinearLayoutManager(mContext));

            // Each folder load replaces the previous file adapter with a new one built on this
            // folder's paths.
            userSongFileAdapter = new NITYASWARUP_UserSongFileAdapter(mContext, audioPaths, NITYASWARUP_UserSongSelectActivity.this);
            userFilesRecycler.setAdapter(userSongFileAdapter);
            userSongFolderAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBeatFilePlay(String path, int pos) {
        // A tap on the row that is playing pauses it. Any other tap, including one on a paused
        // row, restarts that file from the beginning. For example, tapping row 2 plays it, tapping
        // row 2 again pauses it, and a third tap resets and plays row 2 from the start.
        if (pos == playingPosition && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            try {
                // reset returns the player to its idle state, which setDataSource requires
                // whatever state the last file left it in. prepare is synchronous, so start
                // follows only once the file is ready.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // playingPosition moves only after start succeeds, so a file that fails to play
                // leaves the old value in place.
                playingPosition = pos;
            } catch (Exception e) {
                Log.e(TAG, "onBeatFilePlay: ", e);
                // The row the adapter marked shows play again, since nothing plays.
                userSongFileAdapter.selectedPosition = -1;
                Toast.makeText(mContext, "Failed to play selected music please try again", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBeatFileSelected(String path, int pos) {
        Intent mintent = new Intent();
        mintent.putExtra("path", path);
        setResult(RESULT_OK, mintent);
        finish();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initBannerAd() {

        adView = new AdView(this, getResources().getString(R.string.facebook_banner_usersongselect_id), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
}
