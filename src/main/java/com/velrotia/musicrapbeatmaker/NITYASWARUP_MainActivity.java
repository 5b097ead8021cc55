/*
 * Full-screen launcher whose two public handlers, each taking the clicked View, open the song
 * picker or the creations list; the back key opens the exit screen instead of closing this one.
 */
package com.velrotia.musicrapbeatmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Main screen: opens Select Song or My Creations; back asks for the exit confirmation.
 */
public class NITYASWARUP_MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nityaswarup_activity_main);
    }

    public void selectSong(View view) {
        startActivity(new Intent(this, NITYASWARUP_SelectSongActivity.class));
    }

    public void myCreations(View view) {
        startActivity(new Intent(this, NITYASWARUP_CreationActivity.class));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, NITYASWARUP_Exit.class));
    }
}
