// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
// No network: every load is answered at once with an ad.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd() {
        }));
    }
}
