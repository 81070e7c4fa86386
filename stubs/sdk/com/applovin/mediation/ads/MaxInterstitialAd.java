// Stand-in for AppLovin MAX (10.x API, which has onAdRevenuePaid; not served by Maven Central in that version).
// No network: ready once loaded; showAd() ends at once after calling the listener.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAd loaded = new MaxAd() {
        };
        ad = loaded;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(loaded));
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed(shown);
            listener.onAdHidden(shown);
        });
    }
}
