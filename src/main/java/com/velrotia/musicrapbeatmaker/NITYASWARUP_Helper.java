/*
 * Static helpers shared across the app for permissions, screen-relative sizing, audio device
 * detection, MediaStore audio queries, timestamps, recursive deletion and system UI. The sizing
 * methods share state: getheightandwidth, or getwidth and getHeight, caches the display size in
 * static fields. setWidth, setHeight, setSize, setMargin and hideNavigationBarIfNeeded read that
 * cache, so it must be filled first. Sizes are given in a 1080 by 1920 reference space and scaled
 * in proportion to the real screen.
 */
package com.velrotia.musicrapbeatmaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class NITYASWARUP_Helper {
    private static final String TAG = "HELPER";
    public static final String PREFS_PrefsName = "RAPMAKER";
    public static final String PREFS_SavedLyrics = "savedLyrics";
    private static int width;
    private static int height;

    /**
     * Returns true when at least one of the four permissions is still denied, so true means a
     * request is needed and false means all four are granted.
     */
    public static boolean check_permission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;

    }


    /**
     * The context must be an Activity or the cast throws ClassCastException. The request is
     * asynchronous and true comes back regardless; the outcome arrives in that activity's
     * onRequestPermissionsResult with the same code.
     */
    public static boolean request_permission(Context context, int code) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}, code);
        return true;
    }


    /**
     * Fills the cached width and height that the scaling methods read; call it before any of them.
     */
    public static void getheightandwidth(Context context) {
        getHeight(context);
        getwidth(context);
    }

    public static int getwidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        return width;
    }

    public static int getHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        height = displayMetrics.heightPixels;
        return height;
    }

    /**
     * Scales a height from the 1920-pixel reference with integer division: on a 2340-pixel-high
     * screen, n = 100 gives 234000 / 1920 = 121. While the cache is empty, height is 0 and every
     * result is 0.
     */
    public static int setHeight(int n) {
        return (height * n) / 1920;
    }

    /**
     * Scales a width against 1080 in the same way: width 720 and n = 340 give 244800 / 1080 = 226.
     */
    public static int setWidth(int n) {
        return (width * n) / 1080;
    }


    public static void setSize(View v, int w, int h) {
        v.getLayoutParams().height = setHeight(h);
        v.getLayoutParams().width = setWidth(w);
    }

    /**
     * Scales both sides by the same axis, so the view keeps its reference shape: with useWidth on
     * a 1440-wide screen, 100 by 100 becomes 133 by 133.
     */
    public static void setSize(View v, int w, int h, boolean useWidth) {
        if (useWidth) {
            v.getLayoutParams().height = setWidth(h);
            v.getLayoutParams().width = setWidth(w);
        } else {
            v.getLayoutParams().height = setHeight(h);
            v.getLayoutParams().width = setHeight(w);
        }
    }

    /**
     * All four margins scale by width, top and bottom included. The view's layout params must be
     * MarginLayoutParams, or the cast throws ClassCastException.
     */
    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(setWidth(left),
                setWidth(top),
                setWidth(right),
                setWidth(bottom));
    }


    /**
     * Returns the names of the entries directly under the given assets path; a listing failure is
     * logged and gives an empty list.
     */
    public static ArrayList<String> listAssetFolders(String string, Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] stringArray = context.getAssets().list(string);
            if (stringArray != null)
                list.addAll(Arrays.asList(stringArray));
        } catch (IOException e) {
            Log.i(TAG, "listAssetFolders: failed to load list");
        }
        return list;
    }

    /**
     * From API 23 it walks the audio devices and returns true at the first wired headphone or
     * headset, or when a Bluetooth headset profile is connected. Older versions ask AudioManager
     * for a wired headset instead. A null AudioManager counts as no headphones.
     */
    public static boolean isHeadphonesPlugged(Context ctx) {//basic headphones/earphones
        if (Build.VERSION.SDK_INT >= 23) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            final AudioDeviceInfo[] devices = am != null ? am.getDevices(AudioManager.GET_DEVICES_ALL) : new AudioDeviceInfo[0];
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || isBluetoothHeadsetConnected())
                    return true;
            }
            return false;

        } else {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            return am != null && (am.isWiredHeadsetOn() || isBluetoothHeadsetConnected());
        }
    }

    /**
     * SuppressLint silences the lint check for the Bluetooth permission. No adapter, as on a
     * device without Bluetooth, gives false.
     */
    @SuppressLint("MissingPermission")
    private static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null
                && mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                == BluetoothHeadset.STATE_CONNECTED;
    }

    /**
     * Keeps the id of the first audio row seen in each folder. Buckets are keyed by folder name
     * alone, so /a/Music and /b/Music collapse into whichever row is read first.
     */
    public static ArrayList<NITYASWARUP_Bucket> getAudioFolder(Context context) {
        ArrayList<NITYASWARUP_Bucket> list = new ArrayList<>();
        ArrayList<String> foldername;
        Cursor cursor;
        // one bucket per folder that contains audio
        foldername = new ArrayList<>();
        String absolutePathOfAudio;
        String id;
        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,


                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        }, null, null, null);
        while (cursor.moveToNext()) {
            absolutePathOfAudio = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            // Cuts off the file name, so /sdcard/Music/a.mp3 becomes /sdcard/Music; the next line
            // then takes its last segment, Music.
            absolutePathOfAudio = absolutePathOfAudio.substring(0, absolutePathOfAudio.lastIndexOf("/"));
            String name = absolutePathOfAudio.substring(absolutePathOfAudio.lastIndexOf("/") + 1, absolutePathOfAudio.length());
            id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            if (!foldername.contains(name)) {
                Log.i(TAG, "getAudioFolder:path " + absolutePathOfAudio);
                Log.i(TAG, "getAudioFolder:name " + name);
                Log.i(TAG, "getAudioFolder:id " + id);
                foldername.add(name);
                list.add(new NITYASWARUP_Bucket(id, name, absolutePathOfAudio));
            }
        }
        cursor.close();
        return list;
    }


    /**
     * folderPath is matched with LIKE anywhere in the file path, so a folder path also matches
     * its subfolders. Entries whose file no longer exists are left out.
     */
    public static ArrayList<String> getAudioByBucket(Context context, String folderPath) {
        ArrayList<String> audioPaths = new ArrayList<>();

        final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
        };

        // The % on each side of folderPath makes a substring match, and any % or _ inside
        // folderPath also acts as a LIKE wildcard.
        Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                MediaStore.Audio.Media.DATA + " like ? ",
                new String[]{"%" + folderPath + "%"},
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                String absolutePathOfAudio = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // The second test drops a row whose full path appears inside folderPath, as when
                // folderPath is that file's own path.
                if (new File(absolutePathOfAudio).exists() && !folderPath.contains(absolutePathOfAudio)) {
                    Log.i(TAG, "getAudioByBucket:path " + absolutePathOfAudio);
                    audioPaths.add(absolutePathOfAudio);
                }
            }
            cursor.close();
        }
        return audioPaths;
    }

    /**
     * Formats the current time as day, month abbreviation, year, hour, minute and second joined by
     * hyphens, on a 24-hour clock with the month name in the default locale, then strips any
     * spaces.
     */
    public static String getCurrentDate() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy-HH-mm-ss", Locale.getDefault());
        String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
        return (currentDateAndTime.replace(" ", ""));
    }

    /**
     * Deletes depth first, emptying each directory before deleting it, because File.delete fails
     * on a non-empty directory. A plain file is deleted directly and a missing path does nothing.
     * Any exception, including the NullPointerException when list returns null for an unreadable
     * directory, ends the walk silently and leaves the rest in place.
     */
    public static void deleteFolder(File filepath) {
        try {
            if (filepath.isDirectory()) {
                for (String s : filepath.list()) {
                    File file = new File(filepath, s);
                    if (file.isDirectory()) {
                        Log.d("DeleteRecursive", "Recursive Call" + file.getPath());
                        deleteFolder(file);
                    } else {
                        Log.d("DeleteRecursive", "Delete File" + file.getPath());
                        boolean deleted = file.delete();
                        if (!deleted) {
                            Log.d("DeleteRecursive", "DELETE FAIL");
                        }
                    }
                }
            }
            filepath.delete();

        } catch (Exception e) {

        }
    }


    public static void hideNavigationBarIfNeeded(Activity activity) {
        // Reads the cached size, so getheightandwidth must run first; with both values still 0 the
        // ratio is NaN and the test below fails.
        float aspectRatio = (float) width / (float) height;
        // 0.5625 is 9 / 16. A 1080 by 1920 screen gives exactly 0.5625 and keeps its bar, a 1080
        // by 2340 screen gives 0.46 and keeps it, and a 1200 by 1920 screen gives 0.625 and hides
        // it.
        if (aspectRatio > 0.5625) {
            // Versions above HONEYCOMB and below KITKAT get the plain hide flag, which the next
            // touch clears. From KITKAT the sticky immersive flag lets a swipe show the bar
            // briefly before it hides again.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = activity.getWindow().getDecorView();
                // Set the IMMERSIVE flag and hide the navigation bar.
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }
}
