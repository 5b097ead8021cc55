/*
 * Computes the app's folder paths and creates the folders on disk. The constructor stores static
 * paths, a root folder with Musics and Videos below it on external storage plus temp and
 * temp/tempMusics inside the app's internal files directory, then calls createFoldersifNotExist.
 * Every static member reads those fields, so a NITYASWARUP_FileUtils must be constructed before
 * any of them is used; until then the paths are null.
 */
package com.velrotia.musicrapbeatmaker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class NITYASWARUP_FileUtils {

    private static String tempMusics;
    public static String defaultPath;
    public static String musicPath;
    public static String tempfiles;
    public static String videoPath;

    public NITYASWARUP_FileUtils(Context context) {

        defaultPath = Environment.getExternalStorageDirectory() + File.separator + "2131492908";
        musicPath = defaultPath + File.separator + "Musics";
        videoPath = defaultPath + File.separator + "Videos";

        // The temp paths sit in the app's internal files directory, which needs no storage
        // permission.
        tempfiles = context.getFilesDir().getPath() + "/temp";
        tempMusics = tempfiles + "/tempMusics";

        createFoldersifNotExist();
    }

    /**
     * With a null path new File throws NullPointerException, so this needs the constructor to have
     * run first; mkdirs also creates any missing parents.
     */
    public static void createFoldersifNotExist() {
        File defaultDir = new File(defaultPath);
        File musicDir = new File(musicPath);
        File videoDir = new File(videoPath);

        File tempDir = new File(tempfiles);
        File tempMusicsDir = new File(tempMusics);


        if (!defaultDir.exists()) {
            defaultDir.mkdirs();
        }
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        if (!tempMusicsDir.exists()) {
            tempMusicsDir.mkdirs();
        }
    }

    /**
     * Returns the music folder, not defaultPath, with a trailing separator so callers can append a
     * file name, e.g. .../Musics/.
     */
    public static String getDefaultPath() {
        return musicPath + File.separator;
    }

    public static String getTempfiles() {
        return tempfiles + File.separator;
    }

    public static String getTempMusics() {
        return tempMusics + File.separator;
    }

}
