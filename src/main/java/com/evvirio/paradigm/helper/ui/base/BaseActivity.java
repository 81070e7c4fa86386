/*
 * Provides shared behaviour for the app's screens: interstitial ads through AppLovin, AppLovin
 * MAX, Unity or, by default, Google's InterstitialAd, chosen by
 * GlobalSingleton.getCurrentAdsProvider; a polling connectivity check that shows or hides a
 * no-internet layout; fragment navigation into R.id.container; a side drawer; toasts; and loading
 * and error overlays. Ads work in two steps. initInterstitialAds creates the provider object and
 * requests the first ad, then loadNewInterstitialAd and the show methods reuse those fields, and
 * listeners request a new ad after one is hidden or fails. Ad requests arrive as EventBus events,
 * and handleAdClickEvent throttles them through millis_last_click.
 */
package com.evvirio.paradigm.helper.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.storage.AdQueryClickEvent;
import com.evvirio.paradigm.helper.storage.RateRefreshClickEvent;
import com.evvirio.paradigm.helper.storage.ShowInterstitialAdEvent;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity  {
    /**
     * True while the loading overlay is shown; only showLoading and hideLoading set it.
     */
    public boolean loadingB;
    View loading, noInternetView, errorView;

    DrawerLayout drawer;


    /**
     * Epoch milliseconds of the last click that passed handleAdClickEvent's throttle. It starts at
     * 0, so unless the default-provider branch of initInterstitialAds offsets it, the first click
     * passes at once.
     */
    double millis_last_click = 0;
    private InterstitialAd mInterstitialAd;

    /**
     * Created only when the provider is AppLovin; the AppLovin branch of
     * showInterstitialAdNonConditioned reads it.
     */
    AppLovinInterstitialAdDialog applovinInterstitialAd;

    /**
     * Created only in the MAX branch of initInterstitialAds, and used without a null check by
     * loadNewInterstitialAd and the show path, so that method must run first.
     */
    MaxInterstitialAd interstitialAd;
    IUnityAdsListener unityAdsListener;
    /**
     * Set by initInternetListener; onDestroy stops it if present.
     */
    UIUpdater mUIUpdater=null;
    boolean started=false;
    /**
     * Runs initBanners, which does nothing here, so only subclasses that override it react to this
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  public void onMessageEvent(RateRefreshClickEvent event) {
        initBanners();

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus needs at least one @Subscribe method on a registered class; this one has three,
        // for rate refresh, ad click and show-ad events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Call once before any other ad method; each branch creates only that provider's objects and
     * asks for its first ad.
     */
    public void initInterstitialAds() {


        if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_APPLOVIN){
            loadNewInterstitialAd();

            // The dialog's display listener requests a new ad both when an ad is shown and when it
            // is hidden; its load listener ignores results.
            applovinInterstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( this ), this );
            applovinInterstitialAd.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                }
            });

            applovinInterstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(final AppLovinAd appLovinAd) {

                    loadNewInterstitialAd();
                }

                @Override
                public void adHidden(final AppLovinAd appLovinAd) {
                    loadNewInterstitialAd();
                }
            });
            loadNewInterstitialAd();

        }
        else if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_APPLOVIN_MAX){


            interstitialAd = new MaxInterstitialAd("YOUR_MAX_AD_UNIT_ID", this );
            interstitialAd.setListener(new MaxAdListener() {
                                           @Override public void onAdLoaded(final MaxAd maxAd) {}
                                           @Override public void onAdDisplayed(final MaxAd maxAd) {}
                                           // A failed load is retried at once, and a hidden ad
                                           // triggers the next load, so a new ad is requested
                                           // after every show.
                                           @Override public void onAdLoadFailed(final String s, final MaxError maxError) { loadNewInterstitialAd();}
                                           @Override public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {}
                                           @Override public void onAdHidden(final MaxAd maxAd) { loadNewInterstitialAd(); }
                                           @Override public void onAdClicked(final MaxAd maxAd) {}
                                           @Override public void onAdRevenuePaid(final MaxAd ad ){}
                                       }
            );
            interstitialAd.loadAd();

        }
        else if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_UNITY){
            // Unity needs no object here; loadNewInterstitialAd registers the listener and
            // initialises the SDK.
            loadNewInterstitialAd();
        }
        else {
        // Offsets the throttle so the first ad comes only after delta_1 seconds: with delta_1 = 60
        // and delta_2 = 30, last click is set to now + 30000 ms, and handleAdClickEvent needs more
        // than 30000 ms after that, so 60 s after this call.
        millis_last_click = System.currentTimeMillis()+ GlobalSingleton.ads_interstitial_delta_1*1000 - GlobalSingleton.ads_interstitial_delta_2*1000;

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constants.getInterstitial());
        // Reloads after a failed load and after the ad is closed, so another ad is requested as
        // soon as one is used or fails.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNewInterstitialAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                loadNewInterstitialAd();
            }

            @Override
            public void onAdClicked() {

            }
        });


        loadNewInterstitialAd();
        }
    }

    /**
     * Requests the next ad for the current provider; the MAX and default branches rely on the
     * objects made by initInterstitialAds.
     */
    public void loadNewInterstitialAd() {

        if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_APPLOVIN){
            // Loads through the SDK's ad service; the listener ignores both success and failure.
            AppLovinSdk.getInstance(getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                }

                @Override
                public void failedToReceiveAd(int errorCode) {

                }
            });

        }else if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
            interstitialAd.loadAd();
        }else if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_UNITY) {

            class UnityAdsListener implements IUnityAdsListener {
                @Override
                public void onUnityAdsReady(String placementId) {
                }

                @Override
                public void onUnityAdsStart(String placementId) {

                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                    // Reloading on finish makes initialize run again ahead of the next
                    // interstitial.
                    loadNewInterstitialAd();
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

                }
            }

            // The listener is added once; it reloads on finish.
            if (unityAdsListener == null) {
                unityAdsListener = new UnityAdsListener();
                UnityAds.addListener(unityAdsListener);
            }
            // Runs on every call, while the listener above is added only the first time.
            UnityAds.initialize(
                    this,
                    GlobalSingleton.unityGameID, GlobalSingleton.getUnityTestMode()
            );
        }
        else{
            Bundle extras = new Bundle();
            // The persisted npa value, "1" if none is stored, is sent as an AdMob network extra
            // with every request.
            extras.putString(
                    "npa",
                    GlobalSingleton.getStringPersistant("npa", this, "1"));
            // Request an ad

        mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
                extras)
                .build());}

    }

    /**
     * Returns false without showing when a logged-in user has any valid transaction with product
     * id 40, when interstitial_ads_enabled is 0, or when huawei_ads_enabled is 0 and Google Play
     * services are missing; otherwise it returns whether an ad was shown.
     */
    public boolean showInterstitialAd() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            boolean isAdsDisabled = false;
            for (RemoteTransaction tr : SharedPrefsHandler.getReadableTransactions(this))
                if (tr.productid == 40 && tr.isValid())
                    isAdsDisabled = true;
            if (isAdsDisabled)
                return false;
        }


        if (GlobalSingleton.getInstance().interstitial_ads_enabled == 0)
            return false;
        if (GlobalSingleton.getInstance().huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)) {
            return false;
        }


        return showInterstitialAdNonConditioned();


    }

    /**
     * Returns true only when an ad was shown. Except for Unity, an ad that is not ready triggers
     * loadNewInterstitialAd so a later call may succeed; the Unity branch just returns false, and
     * its reload happens in the finish listener.
     */
    private boolean showInterstitialAdNonConditioned() {
        if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_APPLOVIN){
            if (applovinInterstitialAd.isAdReadyToDisplay()) {
                applovinInterstitialAd.show();
                return true;
            } else {

                loadNewInterstitialAd();

            }
        }else if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_APPLOVIN_MAX){
            if(interstitialAd.isReady()){
                interstitialAd.showAd();
                return true;
            }else loadNewInterstitialAd();

        }else if(GlobalSingleton.getCurrentAdsProvider(this)==GlobalSingleton.PROVIDER_UNITY){
            // Shows the placement named Interstitial_Android only if the SDK reports it ready.
            if(UnityAds.isReady("Interstitial_Android")) {
                UnityAds.show(this, "Interstitial_Android");
                return true;
            }
            return false;
        }
        else if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            return true;
        }else loadNewInterstitialAd();
        return false;
    }

    /**
     * Shows no ad while any back-stack entry name contains "vip" in any case; it inspects the
     * activity held by GlobalSingleton, not necessarily this one.
     */
    public void handleAdClickEvent() {
        FragmentActivity fragmentActivity = GlobalSingleton.getInstance().getActivity();
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        for (int entry = fragmentManager.getBackStackEntryCount() - 1; entry >= 0; entry--) {
            String fragmentTag = fragmentManager.getBackStackEntryAt(entry).getName();
            if(fragmentTag.toLowerCase().contains("vip"))return;
        }
        // With delta_2 = 30 and a last allowed click at t, a click at t + 20 s is ignored and one
        // at t + 31 s calls showInterstitialAd and becomes the new t.
        double millis_current = System.currentTimeMillis();
        double millis_delta = millis_current - millis_last_click;
        if (millis_delta > GlobalSingleton.getInstance().ads_interstitial_delta_2 * 1000) {
            // The timestamp moves forward even if showInterstitialAd then declines or has no ad
            // ready.
            millis_last_click = millis_current;
            showInterstitialAd();
        }

    }

    /**
     * Ad-click events pass through the throttle; ShowInterstitialAdEvent below skips it and
     * applies only showInterstitialAd's checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  public void onMessageEvent(AdQueryClickEvent event) {

        handleAdClickEvent();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)  public void onMessageEvent(ShowInterstitialAdEvent event) {
        showInterstitialAd();
    }

    public void showOptions() {
    }




    public void onInternetConnectedCallback() {
        hideNoInternet();
    }

    public void onInternetDisconnectedCallback() {
        showNoInternet();
    }

    /**
     * Same as initInternetListener; each call creates and starts a new UIUpdater and replaces
     * mUIUpdater.
     */
    public void startInternetListener() {
        initInternetListener();
    }
    public void initInternetListener() {
        // Checks connectivity every 500 ms on the main thread until stopUpdates (at destroy).
        // started is never set in this class, so while online the connected callback runs on
        // every tick.
        mUIUpdater = new UIUpdater(() -> {
            boolean hasInternet = AppUtils.hasInternet(BaseActivity.this);
            if (!hasInternet)  onInternetDisconnectedCallback();
            else{
                 if(!started)onInternetConnectedCallback();
            }
        });

        // The first check runs immediately, inside this call.
        mUIUpdater.startUpdates();
    }

    public void initBanners(){
    }


    /**
     * Wraps the base context with ViewPump so views inflated by this activity go through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Removing the pending post ends the 500 ms loop, which would otherwise keep posting to
        // the main looper after the activity is destroyed.
        if (mUIUpdater != null) mUIUpdater.stopUpdates();
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its activity.
     */
    public class UIUpdater {
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private int UPDATE_INTERVAL = 500;
        private Runnable mStatusChecker;

        public UIUpdater(final Runnable uiUpdater) {
            // Runs the passed task and reschedules itself on the main thread.
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    uiUpdater.run();

                    // Posting after the task means the 500 ms gap is measured from the end of each
                    // run.
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        public synchronized void startUpdates() {
            mStatusChecker.run();
        }

        public synchronized void stopUpdates() {
            // Removes the pending post of the checker, so it does not run again until startUpdates
            // is called.
            mHandler.removeCallbacks(mStatusChecker);
        }

    }

    /**
     * Adds on top of the fragment already in R.id.container, which stays underneath, and records a
     * back-stack entry named tag, the name handleAdClickEvent and clearFragmentByTag search.
     */
    public void addFragmentWithTag(BaseFragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(
                R.id.container,
                fragment);
        fragmentTransaction.addToBackStack(tag);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, but the transaction is then lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Like addFragmentWithTag, but removes the fragments in the container first; popping the
     * back-stack entry brings them back.
     */
    public void replaceFragmentWithTag(BaseFragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                R.id.container,
                fragment);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * The drawer is looked up on first use and cached, so the layout must contain
     * R.id.drawer_layout.
     */
    public void showSideMenu() {

        if (drawer == null)
            drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);

    }

    /**
     * Returns true only if the left drawer was open and closing was started.
     */
    public boolean closeDrawer() {
        if (drawer == null)
            drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawers();
            return true;
        } else return false;
    }

    private Toast toast;

    /**
     * Cancels the previous toast so repeated calls replace the message instead of queueing.
     */
    public void showToastRelease(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showToast(String msg) {
    }

    /**
     * Sends plain text with a Play Store link built from this app's package name to an app that
     * handles ACTION_SEND.
     */
    public void shareApp() {
        String appPackageName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + appPackageName);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "New Awesome app");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void showNoInternet() {
        // Both no-internet methods do nothing when the layout has no R.id.layout_no_internet, so
        // the listener can run on screens without that view.
        if (noInternetView == null)
            noInternetView = findViewById(R.id.layout_no_internet);
        if (noInternetView != null)
            noInternetView.setVisibility(View.VISIBLE);
    }

    public void hideNoInternet() {
        if (noInternetView == null)
            noInternetView = findViewById(R.id.layout_no_internet);
        if (noInternetView != null)
            noInternetView.setVisibility(View.GONE);
    }
    public void showError() {
        // Unlike the no-internet methods, the error methods need R.id.layout_err in the layout.
        if (errorView == null)
            errorView = findViewById(R.id.layout_err);
        errorView.setVisibility(View.VISIBLE);
    }


    public void hideError() {
        if (errorView == null)
            errorView = findViewById(R.id.layout_err);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Looks up R.id.loading only once; the layout must contain it, and the click listener is
     * attached on that first lookup.
     */
    public void initLoading(){
        if (loading == null) {
            loading = findViewById(R.id.loading);
            loading.setOnClickListener(view -> {
                // Consumes clicks so they don't reach the views behind the loading overlay
            });
        }
    }
    public void hideLoading() {
      initLoading();
        loadingB=false;
        loading.setVisibility(View.GONE);
    }

    public void showLoading() {
        initLoading();
        loadingB=true;
        loading.setVisibility(View.VISIBLE);
    }
}
