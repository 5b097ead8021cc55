/*
 * Lists the mp3 files in the app's music folder as a grid and lets the user play, share or delete
 * each one. onCreate clears the internal temp folder and builds NITYASWARUP_FileUtils so its
 * static folder paths are set. It then calls refresh, which reads musicPath, refills the static
 * audioFiles list through getfiles and attaches a new CreationAdapter over that same list. Each
 * row's buttons hand the file to another app through an intent, or for delete, remove the file
 * after confirmation and call refresh again. Going back always opens NITYASWARUP_MainActivity and
 * finishes this screen.
 */
package com.velrotia.musicrapbeatmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class NITYASWARUP_CreationActivity extends Activity {

    public static Context cn1;
    GridView grid;

    public static String path;

    /**
     * getfiles clears and refills this one list object rather than making a new one, so every
     * adapter built by refresh holds the same list and an adapter attached earlier sees the new
     * contents too.
     */
    public static ArrayList<String> audioFiles = new ArrayList<>();

    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nityaswarup_activity_mycreation);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // initBannerAd looks up banner_container in the inflated layout, so it has to run after
        // setContentView.
        initBannerAd();

        // cn1 is static and is the context refresh passes to the adapter, so it must be set
        // before refresh runs below.
        cn1 = this;

        grid = findViewById(R.id.grid_view2);

        // Until a FileUtils has been constructed in this process, tempfiles is null, so new File
        // throws NullPointerException and the catch only builds FileUtils. On later passes the old
        // temp folder is removed and the constructor recreates it empty.
        try {
            File fdelete = new File(NITYASWARUP_FileUtils.tempfiles);
            NITYASWARUP_Helper.deleteFolder(fdelete);
            new NITYASWARUP_FileUtils(cn1);
        } catch (Exception e) {
            new NITYASWARUP_FileUtils(cn1);
        }

        // Must come after the FileUtils construction, because refresh reads musicPath, which the
        // constructor sets.
        refresh(cn1);


        findViewById(R.id.backy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Rescans the music folder into the shared audioFiles list and installs a fresh adapter. It
     * also runs after each delete, so row positions match the new list.
     */
    public void refresh(Context context) {

        path = NITYASWARUP_FileUtils.musicPath;
        Log.e("mca", path);

        getfiles(path);
        CreationAdapter adapter = new CreationAdapter(cn1, audioFiles);
        grid.setAdapter(adapter);

    }

    /**
     * Returns the text after the last dot of the file name, keeping its case. A name without a dot
     * gives the whole name, because lastIndexOf returns -1 and substring(0) follows: "beat" yields
     * "beat" and "a.b.MP3" yields "MP3".
     */
    public static String getFileExtension(String filepath) {

        File files = new File(filepath);
        String name = files.getName();
        String ext = "";
        try {

            ext = name.substring(name.lastIndexOf(".") + 1);

        } catch (Exception e) {

        }
        return ext;
    }

    /**
     * Replaces the contents of audioFiles with paths whose extension is mp3 in any letter case. A
     * missing folder is created, so it yields an empty list.
     */
    public static void getfiles(String directoryName) {

        audioFiles.clear();
        File directory = new File(directoryName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and is not sorted.
        File[] files = directory.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileType = getFileExtension(files[i].getPath());

                if (fileType.equalsIgnoreCase("mp3")) {
                    audioFiles.add(files[i].getPath());

                }
            }

            // Sorts by descending full path string, so .../b.mp3 comes before .../a.mp3.
            Collections.sort(audioFiles, Collections.reverseOrder());
        }
    }

    @Override
    protected void onDestroy() {
        // cn1 is static, so it would keep this screen alive after it closes.
        cn1 = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The main screen is started explicitly instead of returning to whatever lies below, and
        // finish removes this screen from the back stack.
        Intent intent = new Intent(NITYASWARUP_CreationActivity.this, NITYASWARUP_MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Binds one grid row per path in filepath and wires that row's view, share and delete buttons
     * to the path at its position.
     */
    public class CreationAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context cn;
        CreationAdapter.ViewHolder viewHolder;

        private ArrayList<String> filepath;

        public CreationAdapter(Context c, ArrayList<String> filepath) {
            this.cn = c;
            this.filepath = filepath;
            inflater = (LayoutInflater) cn.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return filepath.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the path; row data is read from filepath directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewHolder = null;

            // A row is inflated only when there is no recycled view; its child views are kept in a
            // ViewHolder stored as the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new CreationAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.nityaswarup_adapter_mycreation, parent, false);

                viewHolder.name = convertView.findViewById(R.id.name);
                viewHolder.share1 = convertView.findViewById(R.id.share1);
                viewHolder.delete1 = convertView.findViewById(R.id.delete1);
                viewHolder.view1 = convertView.findViewById(R.id.view1);
                viewHolder.bcborder = convertView.findViewById(R.id.rope1);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (CreationAdapter.ViewHolder) convertView.getTag();
            }

            String filePath = filepath.get(position);
            File file = new File(filePath);
            String nameOfFile = file.getName();
            viewHolder.name.setText(nameOfFile);

            // Listeners are set again on every bind, so a recycled row acts on its current
            // position rather than the one it first showed.
            viewHolder.view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String audioPath = filepath.get(position);

                    openInDefaultPlayer(audioPath);

                }
            });

            viewHolder.share1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file travels as a file URI in EXTRA_STREAM with a generic audio type,
                    // and the chooser lets the user pick the receiving app.
                    Uri uri = Uri.fromFile(new File(filepath.get(position)));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share mVideoview"));

                }
            });
            viewHolder.delete1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file is removed only after YES; NO just closes the dialog.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(NITYASWARUP_CreationActivity.this);
                    builder.setTitle("Confirm Delete !");
                    builder.setMessage("Are you sure,you want to delete Video?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // audioFiles is the same list object this adapter was given through
                            // refresh, so the position refers to the row the user tapped.
                            File file = new File(audioFiles.get(position));
                            if (file.delete()) {
                                Toast.makeText(NITYASWARUP_CreationActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                            }
                            // The list is rebuilt after the delete attempt whether or not it
                            // succeeded, so positions match the files that remain.
                            refresh(cn);

                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            return convertView;
        }

        /**
         * Asks any app registered for audio to open the file. When none is installed,
         * startActivity throws ActivityNotFoundException and a toast is shown instead.
         */
        public void openInDefaultPlayer(String audioPath) {
            File file = new File(audioPath);
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(i);
            } catch (ActivityNotFoundException ane) {
                Toast.makeText(cn, "Video play in default player", Toast.LENGTH_SHORT).show();
            }
        }

        class ViewHolder {

            ImageView view1;
            ImageView share1, delete1;
            RelativeLayout bcborder;
            NITYASWARUP_FontTextView name;
            TextView vidsize, vidname;
        }
    }

    /**
     * Builds a banner 50 dp high from the ID in string resources; the layout must contain
     * banner_container or addView fails on null.
     */
    private void initBannerAd() {

        // Create a banner's ad view
        adView =
                new AdView(this, getResources().getString(R.string.facebook_banner_creation_id),
                        AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }

}
