/*
 * Decides when to report to RewardedVideoCallbacks.adWasDisplayed that the user has watched a
 * rewarded video. startRewardedVideo reports at once if a view was stored within the last hour.
 * Otherwise it prepares the ad for the provider GlobalSingleton selects (AppLovin, AppLovin MAX,
 * Unity or, by default, Google) and shows a popup. Accepting calls onClickedYes, which shows the
 * ad if it is ready, otherwise shows a toast or, past 8 seconds or 6 tries, reports success
 * anyway. Ad objects and retry state sit in static fields shared by all calls, and each view is
 * saved as a timestamp in SharedPreferences.
 */
package com.evvirio.paradigm.helper.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class RewardedVideoWrapper {
    /**
     * One ad object per provider, kept across calls; failure and close callbacks null some of them
     * so the next start creates a fresh one.
     */
    private static  RewardedAd mRewardedVideoAd;
    private static  AppLovinIncentivizedInterstitial incentivizedInterstitial;
    private static  MaxRewardedAd rewardedAd;

    /**
     * Set when the popup's Yes button is tapped; onClickedYes measures its 8-second grace window
     * from here.
     */
    static double timeOfFirstTry;
    /**
     * Counts Yes attempts since the popup was last shown; reset to 0 just before each popup.
     */
    static int counter;
    /**
     * Time of the most recent onClickedYes call; a start within 10 seconds of it skips the popup.
     */
    static double time_click_yes;

    public static void startRewardedVideo(Activity ctx, RewardedVideoCallbacks listener) {
        if (listener == null) {
            try {
                // Any exception from the toast is swallowed, and the method returns without doing
                // anything else.
                Toast.makeText(ctx, "RewardedVideoCallbacks are null", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }

        // getLastTimeVideoViewed returns 0 when nothing is stored, so on first use diff equals the
        // current epoch time, far above an hour, and the ad flow runs.
        final long currentTimeMillis = System.currentTimeMillis();
        //Time since last view
        double diff = currentTimeMillis - getLastTimeVideoViewed(ctx);

        //A video viewed within the last 60 minutes counts as displayed
        if (diff < DateUtils.HOUR_IN_MILLIS) {
            listener.adWasDisplayed();
            return;
        }

        if (GlobalSingleton.getCurrentAdsProvider(ctx) == GlobalSingleton.PROVIDER_APPLOVIN) {
            if (incentivizedInterstitial == null) {
                // Created once per process, or again after a callback below has set the field back
                // to null.
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(ctx);
            }
            if (!incentivizedInterstitial.isAdReadyToDisplay()) {
                // Loading is asynchronous, and both load callbacks are empty; readiness is checked
                // later through isAdReadyToDisplay.
                incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                    }

                    @Override
                    public void failedToReceiveAd(int i) {
                    }
                });
            }
        }
        else if (GlobalSingleton.getCurrentAdsProvider(ctx) == GlobalSingleton.PROVIDER_APPLOVIN_MAX){
            if (rewardedAd == null) {
                rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_AD_UNIT_ID", ctx);
                // The listener is attached only when the object is created, so completion reports
                // go to the ctx and listener captured by that first call.
                rewardedAd.setListener(new MaxRewardedAdListener() {
                    @Override
                    public void onRewardedVideoCompleted(MaxAd ad) {
                        // Only a completed video counts here; the other MAX callbacks leave the
                        // stored time unchanged.
                        setVideoViewed(ctx);
                        listener.adWasDisplayed();
                    }

                    @Override
                    public void onRewardedVideoStarted(MaxAd ad) {

                    }

                    @Override
                    public void onUserRewarded(MaxAd ad, MaxReward reward) {

                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {

                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {

                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                    }

                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {

                    }
                });
            }
            // A load is requested on every start, whether or not an ad is already loaded.
            rewardedAd.loadAd();
        }
        else if (GlobalSingleton.getCurrentAdsProvider(ctx) == GlobalSingleton.PROVIDER_UNITY) {
            loadUnityAd(ctx, listener);
        }
        else {
            if (mRewardedVideoAd == null) {
                // The Google ad is created only when the field is null, which is the case on first
                // use and after a failed load, a close or a failed show.
                preloadAd(ctx);
            }
        }
        // Example: the user taps Yes at 0 ms and gets the "not loaded" toast, then starts again at
        // 4000 ms; 4000 < 10000, so the popup is skipped and the attempt counter goes up instead
        // of resetting.
        if (System.currentTimeMillis() - time_click_yes < 10000) {
            onClickedYes(ctx, listener);
        } else {
            counter = 0;
            showQueryPopup(ctx, listener);
        }
    }

    /**
     * Each call registers another listener that holds this call's context and callbacks, then
     * initializes Unity Ads with the game ID and test-mode flag from GlobalSingleton.
     */
    private static void loadUnityAd(Context ctx, RewardedVideoCallbacks listener){
        class UnityAdsListener implements IUnityAdsListener {
            @Override
            public void onUnityAdsStart(String s) {

            }
            @Override
            public void onUnityAdsReady(String s) {

            }
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                // Only COMPLETED saves the view time and reports success; SKIPPED and ERROR do
                // nothing.
                if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                    setVideoViewed(ctx);
                    listener.adWasDisplayed();
                } else if (finishState.equals(UnityAds.FinishState.SKIPPED)) {

                } else if (finishState.equals(UnityAds.FinishState.ERROR)) {

                }
            }
        }
        UnityAdsListener unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(ctx, GlobalSingleton.unityGameID, GlobalSingleton.getUnityTestMode());
    }

    private static void showQueryPopup(Activity activity, RewardedVideoCallbacks callbacks) {
        // Any exception while building or showing the dialog is swallowed, so callbacks then get
        // no call at all.
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null parent because the dialog supplies the window it is placed in.
            View view = inflater.inflate(R.layout.z_sy_video_popup_b, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            // A transparent window background, so only the inflated layout's own drawing is seen.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            view.findViewById(R.id.btn_later).setOnClickListener(view1 -> {
                // Close
                alertDialog.dismiss();
            });
            view.findViewById(R.id.btn_submit).setOnClickListener(view1 -> {
                // Show video
                timeOfFirstTry = System.currentTimeMillis();
                onClickedYes(activity, callbacks);
                alertDialog.dismiss();
            });
            view.findViewById(R.id.btn_vip).setOnClickListener(view1 -> {
                // Open VIP purchase options
                BaseActivity baseAct = (BaseActivity) activity;
                baseAct.addFragmentWithTag(new BuyOptionsFragment(), "vip_buy_options");
                alertDialog.dismiss();
            });
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    private static void onClickedYes(Activity activity, RewardedVideoCallbacks callbacks) {
        // With counter reset to 0 before the popup, a seventh attempt without a loaded ad gives
        // counter 7 > 6 and grants success.
        counter++;

        time_click_yes = System.currentTimeMillis();
        if (!isVideoLoaded(activity)) {
            // Example: the first Yes is at 0 ms and the ad is still not loaded at 9000 ms; 9000 >
            // 8000, so the view is saved and reported as if the ad had played.
            if (System.currentTimeMillis() - timeOfFirstTry > 8000 || counter > 6) {
                setVideoViewed(activity);
                callbacks.adWasDisplayed();
            } else {
                // A callback returning true from adNotLoaded handles the not-ready case itself and
                // suppresses the default toast.
                if (!callbacks.adNotLoaded()) {
                    showToastVideoNotReady(activity);
                }
            }
        } else {
            displayVideoAd(activity, callbacks);
        }
    }

    /**
     * These checks assume startRewardedVideo already created the ad object for the current
     * provider. Otherwise the field is null here; the default provider's is also null after a
     * failed load.
     */
    private static boolean isVideoLoaded(Activity activity) {
        if (GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN) {
            return incentivizedInterstitial.isAdReadyToDisplay();
        } else if (GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
            return rewardedAd.isReady();
        }else if (GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_UNITY) {
            // The placement ID must match the one passed to UnityAds.show in displayVideoAd.
            return UnityAds.isReady("Rewarded_Android");
        } else {
            return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
        }
    }

    private static void showToastVideoNotReady(Context context) {
        Toast.makeText(context, "Video not loaded yet. Please try again in a few seconds.", Toast.LENGTH_LONG).show();
    }

    public static void preloadAd(Context context) {
        // The field is set before loading finishes, so isVideoLoaded then depends on isLoaded
        // rather than on null.
        mRewardedVideoAd = new RewardedAd(context, Constants.getRewardedVideo());
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // The next startRewardedVideo loads a new one.
                mRewardedVideoAd = null;
            }
        };
        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private static void displayVideoAd(Activity activity, RewardedVideoCallbacks callbacks) {
        if (GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN) {
            // The reward listener and the playback listener can both report success for one show;
            // the one-hour checks in each keep the report to a single call.
            incentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    // The full playback below may have counted this show already.
                    if (System.currentTimeMillis() - getLastTimeVideoViewed(activity) >= DateUtils.HOUR_IN_MILLIS) {
                        setVideoViewed(activity);
                        callbacks.adWasDisplayed();
                    }
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    // Each failure or decline drops the object, so the next startRewardedVideo
                    // creates and preloads a new one.
                    incentivizedInterstitial = null;
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                    incentivizedInterstitial = null;
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                    incentivizedInterstitial = null;
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                    incentivizedInterstitial = null;
                }
            }, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    // fullyWatched is true only when the video played fully. That counts as viewed even
                    // without reward verification, once per show.
                    if (fullyWatched && System.currentTimeMillis() - getLastTimeVideoViewed(activity) >= DateUtils.HOUR_IN_MILLIS) {
                        setVideoViewed(activity);
                        callbacks.adWasDisplayed();
                    }
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // Once the ad has been hidden the object is dropped, so every show uses a
                    // newly created one.
                    incentivizedInterstitial = null;
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                }
            });
        }
        else if (GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
            // Success is reported asynchronously by the listener set when the MAX object was
            // created.
            rewardedAd.showAd();
        } else if (GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_UNITY) {
            // Success is reported asynchronously through onUnityAdsFinish in the listener added by
            // loadUnityAd.
            UnityAds.show(activity, "Rewarded_Android");
        } else {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {}
                @Override
                public void onRewardedAdClosed() {
                    // Closing without an earned reward leaves the stored view time unchanged, so
                    // the next start asks again.
                    mRewardedVideoAd = null;
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // Only an earned reward counts as a view for the Google provider.
                    setVideoViewed(activity);
                    callbacks.adWasDisplayed();
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    mRewardedVideoAd = null;
                }
            };
            mRewardedVideoAd.show(activity, adCallback);
        }
    }

    private static void setVideoViewed(Context context) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Stores the current epoch milliseconds; startRewardedVideo and the AppLovin callbacks
        // compare against it for the one-hour rule.
        SharedPreferences sharedPreferences = context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("key_video_viewed", currentTimeMillis).apply();
    }

    public static double getLastTimeVideoViewed(Context context) {
        // Returns 0 when no view was ever stored; the long is widened to double for the callers'
        // subtraction.
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getLong("key_video_viewed", 0);
    }

    /**
     * Callbacks an ad flow started by startRewardedVideo reports to.
     */
    public interface RewardedVideoCallbacks {
        boolean onAdDenied();

        /**
         * Called when Yes is tapped before an ad is loaded and the grace limits are not yet
         * reached; return true to suppress the default toast.
         */
        boolean adNotLoaded();

        /**
         * Called once a view is saved: after a recent view, a finished or rewarded ad, or the
         * 8-second or 6-try grace.
         */
        void adWasDisplayed();
    }
}
