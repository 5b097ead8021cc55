// Stand-in for the Facebook Audience Network SDK's InterstitialAd: contacts no service, no ad ever
// loads, so isAdLoaded() is always false and show() does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    /** Load settings; the stand-in keeps none of them. Also serves as its own builder. */
    public static class LoadConfig {
        public LoadConfig withAdListener(InterstitialAdListener listener) {
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void loadAd(LoadConfig config) {
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
