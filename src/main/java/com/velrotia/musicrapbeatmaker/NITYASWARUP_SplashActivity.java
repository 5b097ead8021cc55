package com.velrotia.musicrapbeatmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Cycles the logo frames, then opens the main screen after 4 seconds.
 */
public class NITYASWARUP_SplashActivity extends Activity {
    int[] imageArray = {R.drawable.p1,R.drawable.p2,R.drawable.p3,R.drawable.p4};
    ImageView proimg;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nityaswarup_activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        proimg = findViewById(R.id.txtlogo);
        NITYASWARUP_Utl.SetUIRelative(this, proimg, 263, 52);

        NITYASWARUP_Utl.SetUIRelativeVivo(this, findViewById(R.id.logo1), 300, 300);
        NITYASWARUP_Utl.SetUIRelative(this, findViewById(R.id.logo2), 778, 117);

        if (NITYASWARUP_Helper.check_permission(this)) {
            NITYASWARUP_Helper.request_permission(this, 100);
        }

        handler=new Handler();
        // Re-posts itself every second until onDestroy removes it, and steps through the four
        // frames, wrapping back to index 0 after the last: p1, p2, p3, p4, p1 and so on.
        handler.postDelayed(new Runnable() {
            int i=0;
            @Override
            public void run() {
                proimg.setImageResource(imageArray[i]);
                i++;
                if(i>imageArray.length-1) {
                    i=0;
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires at 4000 ms, by which point about four frame changes have run. The splash
                // then closes, so back from the main screen doesn't return to it.
                Intent mainIntent = new Intent(NITYASWARUP_SplashActivity.this, NITYASWARUP_MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 4000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes every activity in this task, so pressing back on the splash leaves the app.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        // Stops the frames and, when the splash closes early, the opening of the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // For request 100, any denied permission finishes the splash. An empty result array,
            // as on a cancelled request, finishes nothing.
            case 100: {
                for (int i = 0; i < grantResults.length; i++) {
                    Log.e("Pr", permissions[i] + "  " + grantResults[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        finish();

                        return;
                    }
                }

            }

        }

    }
  }
