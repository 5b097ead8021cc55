/*
 * Shows an exit confirmation screen with a rectangle ad, where yes closes the app's activities
 * through finishAffinity and no goes back through onBackPressed to the previous screen.
 */
package com.velrotia.musicrapbeatmaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class NITYASWARUP_Exit extends Activity  {

    TextView text;
    ImageView yes, no;

    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nityaswarup_dialog_exit);

        // initBannerAd needs banner_container from the layout, so it follows setContentView.
        initBannerAd();

        ImageView yes = findViewById(R.id.yes);
        ImageView no = findViewById(R.id.no);

        NITYASWARUP_Utl.SetUIRelative(this, no, 340, 140);
        NITYASWARUP_Utl.SetUIRelative(this, yes, 340, 140);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and every activity below it in the task that shares its
                // affinity.
                finishAffinity();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default back handling finishes this screen and returns to the one beneath it.
                onBackPressed();
            }
        });
    }

    /**
     * Follows the same steps as the creation screen's banner, but with a rectangle ad 250 dp high.
     */
    private void initBannerAd() {

        // Create a rectangle ad view
        adView =
                new AdView(this, getResources().getString(R.string.facebook_rectangle_exit_id),
                        AdSize.RECTANGLE_HEIGHT_250);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }


}
