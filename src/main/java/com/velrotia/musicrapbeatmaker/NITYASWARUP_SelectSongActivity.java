/*
 * Lists the beats bundled in the app's assets, previews one at a time, and passes the chosen song
 * on to trimming or recording. A row tap from the adapter reaches onBeatFilePlay, which drives the
 * single shared MediaPlayer, or onBeatFileSelected, which copies the asset to a temp file and
 * opens the trim dialog. Songs from device storage arrive through onActivityResult with request
 * 101 and go to the same dialog. Answering yes starts the trim editor with request 110, and its
 * result goes to the voice recorder. Answering no sends the untrimmed path to the voice recorder
 * directly.
 */
package com.velrotia.musicrapbeatmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.velrotia.musicrapbeatmaker.audiomixer.NITYASWARUP_RingdroidEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NITYASWARUP_SelectSongActivity extends Activity implements NITYASWARUP_SongFileAdapter.BeatFileClicksListener {

    RecyclerView songRecyclerList;
    NITYASWARUP_SongFileAdapter songFileAdapter;
    ImageView fromStorage, back, done;
    NITYASWARUP_FontTextView my_header_text;
    MediaPlayer mediaPlayer;
    /**
     * Row index of the asset the player last started, or -1 when none. It is compared with the
     * tapped row to choose between pausing and a fresh start.
     */
    int playingPosition = -1;
    Context mContext;
    LinearLayout top_bar;
    ImageView iv_line;
    private AdView adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. init must run before resize
        // because resize sizes views that init looks up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.nityaswarup_activity_select_song);
        mContext = this;
        initBannerAd();
        init();
        resize();
    }

    private void resize() {
        int Width = getResources().getDisplayMetrics().widthPixels;
        int Height = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams((Width) * 580 / 1080,(Height) * 170/1920);
        fromStorage.setLayoutParams(params);
        LinearLayout.LayoutParams params1= new LinearLayout.LayoutParams((Width) * 1052 / 1080,(Height) * 4/1920);
        iv_line.setLayoutParams(params1);
    }

    @SuppressLint("WrongConstant")
    private void init() {
        top_bar=findViewById(R.id.top_bar);
        my_header_text=findViewById(R.id.my_header_text);
        my_header_text.setText("Select Song");
        back=findViewById(R.id.ivback);
        done= findViewById(R.id.ivoption);
        iv_line=findViewById(R.id.iv_line);
        // INVISIBLE hides the option icon but keeps its space in the layout.
        done.setVisibility(View.INVISIBLE);

        songRecyclerList = findViewById(R.id.beatRecyclerList);
        songRecyclerList.setLayoutManager(new LinearLayoutManager(mContext));
        fromStorage = findViewById(R.id.fromStorage);
        // One player serves every row. onBeatFilePlay resets it before each new source, and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();

        // onResume replaces this adapter, and onResume runs right after onCreate, so this instance
        // is shown only until then.
        songFileAdapter = new NITYASWARUP_SongFileAdapter(mContext , this);
        songRecyclerList.setAdapter(songFileAdapter);
    }

    @Override
    public void onPause() {
        // Stops a preview when the screen leaves the foreground and clears playingPosition. A
        // later tap on the same row then starts it again instead of taking the pause branch.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playingPosition = -1;
            songFileAdapter.notifyDataSetChanged();
        }
        super.onPause();

    }

    /**
     * Copies an asset path such as beats/x.mp3, relative to the assets root, into the temp music
     * folder under its bare file name x.mp3, in 1024-byte chunks. The trim dialog opens on the
     * copy only after the copy completes. Any exception shows a toast, logs, and closes whichever
     * streams were opened.
     */
    private void copyFile(String path) {
        // The instance is built with the context before the static temp path is read, and it is
        // not kept.
        new NITYASWARUP_FileUtils(mContext);
        File beatFile = new File(path);
        AssetManager assetManager = getAssets();
        // Plain concatenation, so the folder string has to carry its own trailing separator.
        String outDir = NITYASWARUP_FileUtils.getTempMusics() + beatFile.getName();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open(path);
            out = new FileOutputStream(outDir);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            showTrimDialog(outDir);

        } catch (Exception e) {
            Toast.makeText(mContext, "Failed to load selected music please try again", Toast.LENGTH_SHORT).show();
            Log.e("AAA", "copyFile: ", e);
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Resets the folder list's static selection to its first entry, then launches the storage
     * picker; its result returns as request 101.
     */
    public void openInternalStorage(View view) {
        NITYASWARUP_UserSongFolderAdapter.selectedPosition = 0;
        startActivityForResult(new Intent(mContext, NITYASWARUP_UserSongSelectActivity.class), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the storage picker and 110 is the trim editor started from showTrimDialog; both
        // return the file in the "path" extra.
        switch (requestCode) {
            case 101:
                // A cancelled pick does nothing, while a cancelled trim (110) shows a toast.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Log.e("AAA","_"+data.getStringExtra("path"));
                        showTrimDialog(data.getStringExtra("path"));
                    } else
                        Toast.makeText(mContext, "Something went wrong.Please try again", Toast.LENGTH_SHORT).show();
                }
                break;
            case 110:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        // The trimmed file, not the original, goes to the voice recorder; missing
                        // data or a missing path counts as a failed trim.
                        if (path != null) {
                            Intent voiceRecorderIntent = new Intent(mContext, NITYASWARUP_VoiceRecorderActivity.class);
                            voiceRecorderIntent.putExtra("path", path);
                            startActivity(voiceRecorderIntent);
                        }else Toast.makeText(mContext, "Failed to trim please try again", Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(mContext, "Failed to trim please try again", Toast.LENGTH_SHORT).show();
                }else Toast.makeText(mContext, "Trim cancelled", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Builds a non-cancellable yes/no dialog for path, so the user must pick one. Yes opens the
     * trim editor and no opens the voice recorder with the file as it is. Each button starts its
     * screen and then dismisses the dialog.
     */
    public void showTrimDialog(final String path) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.nityaswarup_trim_dialog);
        dialog.setCancelable(false);
        final ImageView yes = dialog.findViewById(R.id.trimYes);
        final ImageView no = dialog.findViewById(R.id.trimNo);
        final ImageView popupText = dialog.findViewById(R.id.popupText);
        final LinearLayout popupBg = dialog.findViewById(R.id.popupBg);

        // Popup size in 1080x1920 design pixels; on a 720x1280 screen it becomes 566x553.
        int widthofPopup = 850;
        int heightofPopup = 830;

        int Width = getResources().getDisplayMetrics().widthPixels;
        int Height = getResources().getDisplayMetrics().heightPixels;
        if (Build.VERSION.SDK_INT == 24){
            popupBg.setLayoutParams(new LinearLayout.LayoutParams(Width * widthofPopup / 1080,(Height) * heightofPopup/1920));
        }
       else {
            popupBg.setLayoutParams(new LinearLayout.LayoutParams(Width * widthofPopup / 1080,(Height) * heightofPopup/1920));
        }

        // The icon is square and takes both sides from the width, for example 173x173 on a
        // 720-pixel-wide screen.
        popupText.setLayoutParams(new LinearLayout.LayoutParams(Width * 260 / 1080,Width * 260 / 1080));
        // Both buttons share this one params object: 233x100 on 720x1280, centered horizontally.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((Width) * 350 / 1080,(Height) * 150 /1920);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        yes.setLayoutParams(p);
        no.setLayoutParams(p);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NITYASWARUP_RingdroidEditActivity.class);
                intent.putExtra("path", path);
                // Request 110 brings the trimmed path back to onActivityResult.
                startActivityForResult(intent, 110);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NITYASWARUP_VoiceRecorderActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Display the dialog
        dialog.show();
    }

    @Override
    public void onBeatFilePlay(String path, int position) {
        if (position == playingPosition && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else try {
            mediaPlayer.reset();
            // openFd gives an offset and length inside the app package, which setDataSource uses
            // to read just this asset.
            AssetFileDescriptor afd = getAssets().openFd(path);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The player keeps its own copy of the descriptor, so it is closed before anything
            // else can fail.
            afd.close();
            // prepare blocks until the source is ready, so start can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();

            playingPosition = position;
        } catch (Exception e) {
            Log.e("AAA", "onBeatFilePlay: ", e);
            // The row the adapter marked shows play again, since nothing plays.
            songFileAdapter.selectedPosition = -1;
            Toast.makeText(mContext, "Failed to play selected music please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter reloads the asset list and starts with no row marked, matching the
        // paused player after onPause.
        songFileAdapter = new NITYASWARUP_SongFileAdapter(mContext, this);
        songRecyclerList.setAdapter(songFileAdapter);
    }

    @Override
    public void onBeatFileSelected(String path, int position) {
        // Only the path is used; the row index is ignored.
        copyFile(path);
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        // After release the player can't be used again, so this has to come at the end of the
        // screen's life.
        mediaPlayer.release();
        super.onDestroy();
    }

    private void initBannerAd() {
        // The banner goes into banner_container, which exists only after setContentView, and
        // onCreate calls setContentView first. The placement id comes from string resources.
        adView = new AdView(this, getResources().getString(R.string.facebook_banner_selectsong_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
    
}
