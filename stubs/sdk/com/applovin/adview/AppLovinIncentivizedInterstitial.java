// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
// No network: ready once preloaded; show() plays the video to the end and rewards at once.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAd loaded = new AppLovinAd() {
        };
        ad = loaded;
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(loaded));
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        // Never calls userRewardRejected, userOverQuota or validationRequestFailed, which the real
        // SDK uses when server validation of the reward does not succeed.
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, new HashMap<>());
            displayListener.adHidden(shown);
        });
    }
}
