// Stand-in for the Facebook Audience Network SDK's AdView: a banner that contacts no service and
// shows nothing (it stays zero-size).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
