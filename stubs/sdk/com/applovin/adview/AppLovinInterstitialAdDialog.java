// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
// No network: always ready; show() ends at once after calling the listeners.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return true;
    }

    public void show() {
        AppLovinAd ad = new AppLovinAd() {
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadListener != null) loadListener.adReceived(ad);
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
                displayListener.adHidden(ad);
            }
        });
    }
}
