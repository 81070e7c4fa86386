// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
// No network: an empty banner view that reports each load as received.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends RelativeLayout {
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadListener != null) loadListener.adReceived(new AppLovinAd() {
            });
        });
    }
}
