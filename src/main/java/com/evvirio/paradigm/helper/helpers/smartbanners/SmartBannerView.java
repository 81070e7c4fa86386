/*
 * Builds one banner view from remote-style banner settings and puts it into a caller-supplied
 * RelativeLayout placeholder. buildBannerWithSettings inflates the cell layout and asks
 * getSettingsRandomBasedOnPercent to pick one entry by weighted random draw. It then fills the
 * cell with an image, an ad from the current ad provider, or nothing, and hides the placeholder
 * for the hidden case. The weighting step changes the percent fields of the entries in place, so
 * each later draw on the same SmartBannerData object sees the lowered weights. Click handling and
 * the installed/clicked checks share one SharedPreferences file, which holds per-package click
 * flags and the rating flags.
 */
package com.evvirio.paradigm.helper.helpers.smartbanners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.ratehandler.RateDialog;
import com.evvirio.paradigm.helper.helpers.ratehandler.RateDialogChoices;
import com.evvirio.paradigm.helper.helpers.ratehandler.RateWrapper;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.storage.RateRefreshClickEvent;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class SmartBannerView {

    /**
     * Set to true only for the "img" type; hidden and ad banners leave it false even when an ad is
     * shown.
     */
    public boolean visible = false;

    /**
     * Returns null only when data is null; otherwise a banner object is always returned, though it
     * may not have been added to the placeholder.
     */
    public static SmartBannerView buildBannerWithSettings(BaseActivity context, SmartBannerData data, RelativeLayout placeholder_rl) {

        if (data == null)
            return null;

        SmartBannerView banner = new SmartBannerView();
        banner.data = data;

        // Inflated with no parent, so the cell gets no layout params until it is added to
        // placeholder_rl further down.
        banner.view = (ViewGroup) View.inflate(context, R.layout.z_sy_cell_smart_banner, null);
        banner.imgView = banner.view.findViewById(R.id.img);
        banner.debugTxt = banner.view.findViewById(R.id.txt);

        setbannerDebugInfo(banner, data);

        SmartBannerItemSettings random_settings = getSettingsRandomBasedOnPercent(context, data);

        banner.random_settings = random_settings;

        // The placeholder is left untouched here, so whatever it showed before stays on screen.
        if (random_settings == null) {
            return banner;
        }

        // Clear any earlier banner before a new one is added or the placeholder is hidden, and
        // show the placeholder again after an earlier hidden draw.
        placeholder_rl.removeAllViews();
        placeholder_rl.setVisibility(View.VISIBLE);

        // For the hidden type the cell is never added and the placeholder collapses to GONE; an
        // empty content list or all-zero weights also ends here, through the hidden entry made by
        // the picker.
        if (random_settings.type.equalsIgnoreCase("hidden")) {
            placeholder_rl.setVisibility(View.GONE);
            return banner;
        } else if (random_settings.type.equalsIgnoreCase("img")) {
            banner.visible = true;
            // Content that starts with neither prefix leaves the image empty and sets no click
            // action, but the cell is still added below.
            if (random_settings.content.startsWith("image_local")) {
                try {
                    // The "image_local=" prefix is stripped to get a drawable name; any lookup
                    // failure is swallowed, so the banner shows with no image but keeps its click
                    // action.
                    banner.imgView.setImageResource(AppUtils.getResourceId(context, random_settings.content.replace("image_local=", ""), "drawable", context.getPackageName()));
                } catch (Exception e) {

                }
                setActionsToBanner(banner.view, random_settings, context);
            } else if (random_settings.content.startsWith("image_url")) {
                // Picasso loads the URL asynchronously, so the cell is added and clickable before
                // the image appears.
                Picasso.get().load(random_settings.content.replace("image_url=", "")).into(banner.imgView);
                setActionsToBanner(banner.view, random_settings, context);
            }
        } else if (random_settings.type.equalsIgnoreCase("admob")) {

            // The provider is read again for each branch; any value other than the three checked
            // falls through to the Google AdView branch.
            if (GlobalSingleton.getCurrentAdsProvider(context) == GlobalSingleton.PROVIDER_APPLOVIN) {
                AppLovinAdSize adSize = AppLovinAdSize.BANNER;
                // Tablets get the leaderboard size, phones the standard banner size.
                if (AppLovinSdkUtils.isTablet(context)) {
                    adSize = AppLovinAdSize.LEADER;
                }
                final AppLovinAdView view = new AppLovinAdView(adSize, context);
                // A generated id is needed because the ConstraintSet below connects views by id.
                view.setId(ViewCompat.generateViewId());

                ConstraintLayout ad_banner_cell_cl = banner.view.findViewById(R.id.ad_banner_cell_cl);
                ad_banner_cell_cl.removeAllViews();
                ad_banner_cell_cl.addView(view);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(ad_banner_cell_cl);
                // Pins the ad view's bottom to the bottom of the cell container.
                constraintSet.connect(view.getId(), ConstraintSet.BOTTOM, R.id.ad_banner_cell_cl, ConstraintSet.BOTTOM, 0);
                constraintSet.applyTo(ad_banner_cell_cl);

                view.loadNextAd();

                view.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {

                    }

                    @Override
                    public void failedToReceiveAd(int i) {
                        Toast.makeText(context, "AppLovin Error Code (Banner): " + i, Toast.LENGTH_LONG).show();
                    }
                });
            } else if (GlobalSingleton.getCurrentAdsProvider(context) == GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
                final MaxAdView adView = new MaxAdView("MaxAdView", context);

                adView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        // A failed load stops refreshing, destroys the ad view and empties the
                        // container, so no blank ad space remains; any exception during this
                        // teardown is ignored.
                        try {
                            adView.stopAutoRefresh();
                            adView.destroy();
                            ((ViewGroup) banner.view.findViewById(R.id.ad_banner_cell)).removeAllViews();
                        } catch (Exception e) {
                        }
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
                    public void onAdExpanded(MaxAd ad) {

                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                    }

                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {

                    }
                });

                // Banner height on phones and tablets is 50 and 90, respectively
                int height;
                if (AppLovinSdkUtils.isTablet(context)) {
                    // dpToPx turns the fixed dp height into pixels for this screen density.
                    height = AppLovinSdkUtils.dpToPx(context, 90);
                } else {
                    height = AppLovinSdkUtils.dpToPx(context, 50);
                }

                // Stretch to the width of the screen
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

                adView.setLayoutParams(params);

                // Black background behind the banner
                adView.setBackgroundColor(Color.BLACK);

                // The MAX view goes into ad_banner_cell, while the AppLovin branch above uses
                // ad_banner_cell_cl.
                ViewGroup rootView = banner.view.findViewById(R.id.ad_banner_cell);
                rootView.addView(adView);

                // Load the ad
                adView.loadAd();
            } else if (GlobalSingleton.getCurrentAdsProvider(context) == GlobalSingleton.PROVIDER_UNITY) {
                // The Unity SDK initialize call runs every time this branch builds a banner.
                UnityAds.initialize(context, GlobalSingleton.unityGameID, null, GlobalSingleton.getUnityTestMode(), true);
                // A fixed 320 by 50 dp Unity banner size is requested.
                UnityBannerSize bannerSize = new UnityBannerSize(320, 50);
                BannerView bottomBanner = new BannerView(context, "Banner_Android", bannerSize);
                class UnityBannerListener implements BannerView.IListener {

                    @Override
                    public void onBannerLoaded(BannerView bannerAdView) {
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                        // On a failed load the container is emptied so the cell shows no ad space.
                        try {
                            ((ViewGroup) banner.view.findViewById(R.id.ad_banner_cell)).removeAllViews();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onBannerClick(BannerView bannerAdView) {

                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerAdView) {

                    }
                }
                bottomBanner.setListener(new UnityBannerListener());

                ViewGroup container = banner.view.findViewById(R.id.ad_banner_cell);
                // Clearing first keeps a single banner view in the container.
                container.removeAllViews();
                container.addView(bottomBanner);
                bottomBanner.load();
            } else {
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constants.getBanner());

                ((ViewGroup) banner.view.findViewById(R.id.ad_banner_cell)).removeAllViews();
                ((ViewGroup) banner.view.findViewById(R.id.ad_banner_cell)).addView(mAdView);

                Bundle npaBundle = new Bundle();
                // AdMob's "npa" extra is set from the persisted value, with "1" used when nothing
                // has been stored.
                npaBundle.putString("npa", GlobalSingleton.getStringPersistant("npa", context, "1"));

                mAdView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, npaBundle).build());
            }
        }

        // Reached for the img type and every ad provider; the earlier removeAllViews leaves this
        // cell as the only child.
        placeholder_rl.addView(banner.view);
        setMarginsToBanner(banner, context);
        return banner;
    }

    /**
     * Each margin in data is in dp and is converted to pixels, then truncated by the int cast, for
     * example 8.6 px becomes 8. It is applied as padding on parent_banner, not as layout margins.
     */
    private static void setMarginsToBanner(SmartBannerView banner, BaseActivity context) {
        ((RelativeLayout) banner.view.findViewById(R.id.parent_banner)).setPadding(
                (int)AppUtils.convertDpToPixel(banner.data.margin_left,context),
                (int)AppUtils.convertDpToPixel(banner.data.margin_top,context),
                (int)AppUtils.convertDpToPixel(banner.data.margin_right,context),
                (int)AppUtils.convertDpToPixel(banner.data.margin_bottom,context));
    }

    /**
     * Attaches a click listener chosen by the action prefix. "app=sofa" and unknown actions get no
     * listener. The equalsIgnoreCase checks ignore case, but the startsWith checks are
     * case-sensitive.
     */
    public static void setActionsToBanner(View view, SmartBannerItemSettings smartBannerItemSettings, BaseActivity context) {


        if (smartBannerItemSettings.action.equalsIgnoreCase("app=sofa")) {

        } else if (smartBannerItemSettings.action.startsWith("dev=")) {
            view.setOnClickListener(v -> {
                context.showToast("dev");

                // The click flag is stored under the first entry of apps, which is the same key
                // the picker later reads for dev entries.
                markClickedBannerPackage(smartBannerItemSettings.apps[0], context);
                // replaceAll removes every "dev=" in the string, not only the prefix; the text has
                // no regex metacharacters, so it is matched literally.
                AppUtils.openDevMarketIntent(smartBannerItemSettings.action.replaceAll("dev=", ""), context);
            });
        } else if (smartBannerItemSettings.action.equalsIgnoreCase("app=rate")) {
            view.setOnClickListener(v -> {
                RateDialog rateDialog = new RateDialog(context);
                rateDialog.setListeners(new RateDialog.RateDialogListeners() {


                    @Override
                    public void onSubmit(int rate) {
                        // Ratings of 4 or 5 set the boolean flag that the picker reads to drop
                        // rate banners, then open the store rating flow.
                        if (rate > 3) {
                            context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("fewfr345", true).apply();
                            AppUtils.rateUs(context);
                        } else {

                            RateDialogChoices rateDialogChoices = new RateDialogChoices(context);
                            // For ratings of 3 or less, a follow-up choice dialog opens; picking
                            // an option stores -15 in the preferences file and posts a refresh
                            // event.
                            rateDialogChoices.setListeners(option -> {
                                Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                                context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -15).apply();
                                EventBus.getDefault().post(new RateRefreshClickEvent());
                            });
                            rateDialogChoices.show();
                        }
                        // Posted on every submit, so a low rating posts one event now and a second
                        // one when a choice is picked.
                        EventBus.getDefault().post(new RateRefreshClickEvent());
                    }

                    @Override
                    public void onCancel(int rate) {
                        // Cancelling stores -10 under the same key that the low-rating choice path
                        // sets to -15.
                        context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -10).apply();
                        EventBus.getDefault().post(new RateRefreshClickEvent());
                    }
                });
                rateDialog.show();
            });
        } else if (smartBannerItemSettings.action.startsWith("url=")) {
            view.setOnClickListener(v -> {
                context.showToast("url");
                AppUtils.openUrlIntent(smartBannerItemSettings.action.replaceAll("url=", ""), context);
            });
        } else if (smartBannerItemSettings.action.startsWith("market=")) {

            view.setOnClickListener(v -> {
                // Marks the package as clicked before opening the store, so the next draw gives
                // this entry a weight of 3.
                markClickedBannerPackage(smartBannerItemSettings.action.replaceAll("market=", ""), context);
                context.showToast("market");
                AppUtils.openMarketIntent(smartBannerItemSettings.action.replaceAll("market=", ""), context);
            });
        }
    }

    /**
     * Adjusts each entry's percent in place in a fixed order, then draws one entry with
     * probability percent/total. The steps are: own package, ad availability, rate state, then
     * installed or clicked state. The click rule in the last step runs after the others and sets
     * percent to 3, which can undo an earlier zero for market and dev entries.
     */
    public static SmartBannerItemSettings getSettingsRandomBasedOnPercent(BaseActivity context, SmartBannerData data) {


        //check if use has been hidden rating option
        boolean isRateClicked = context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("fewfr345", false);
        // A negative rate counter is treated the same as having rated, so rate banners are also
        // dropped in that case.
        if (RateWrapper.getRateCounter(context) < 0) {
            isRateClicked = true;
        }

        // 1. hide this package id
        for (SmartBannerItemSettings settings : data.content)
            if (settings.action != null) {

                // Entries that point to the hard-coded package id, either directly or in a
                // developer app list, get weight zero.
                if (settings.action.startsWith("market=")
                        && "com.evvirio.paradigm".equalsIgnoreCase(settings.action.replaceAll("market=", ""))) {
                    settings.percent = 0;
                }

                if (settings.action.startsWith("dev=")) {
                    for (String app : settings.apps) {
                        if ("com.evvirio.paradigm".equalsIgnoreCase(app))
                            settings.percent = 0;
                    }
                }
            }


        // 1.1 hide admob
        for (SmartBannerItemSettings smartBannerItemSettings : data.content) {
            // The global switch that turns off banner ads zeroes every admob entry, so those
            // entries take no share of the draw.
            if (smartBannerItemSettings.type.equalsIgnoreCase("admob") && GlobalSingleton.banner_ads_disabled)
                smartBannerItemSettings.percent = 0;
        }
        for (SmartBannerItemSettings smartBannerItemSettings : data.content) {
            // admob entries are also zeroed when huawei_ads_enabled is 0 and Google Play services
            // are unavailable on the device.
            if (smartBannerItemSettings.type.equalsIgnoreCase("admob") && GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(context))
                smartBannerItemSettings.percent = 0;
        }

        // 2. hide rating if user clicked it

        for (SmartBannerItemSettings content : data.content)
            if (isRateClicked && content.action != null) {
                // Only the exact action "app=rate" is matched, ignoring case.
                if (content.action.equalsIgnoreCase("app=rate")) {
                    content.percent = 0;
                }
            }


        // 3. check if installed
        for (SmartBannerItemSettings settings : data.content)
            if (settings.action != null) {

                if (settings.action.startsWith("market=")) {

                    String app = settings.action.replaceAll("market=", "");

                    // An installed target gets weight zero. A target that is not installed but was
                    // clicked before is cut to 3, whatever its configured percent was.
                    if (isPackageInstalled(app, context))
                        settings.percent = 0;
                    else {
                        if (didClickPackage(app, context)) {
                            settings.percent = 3;
                        }
                    }

                } else if (settings.action.startsWith("dev=")) {
                    // The entry is dropped once the installed share of its apps exceeds
                    // percent_apps; for example, 2 of 3 installed rounds to 67, so a limit of 50
                    // zeroes it.
                    if (settings.percent_apps < get_percent_installed_apps(settings.apps, context))
                        settings.percent = 0;


                    // Runs after the threshold check, so a clicked developer entry ends at 3 even
                    // if it was just zeroed.
                    if (didClickPackage(settings.apps[0], context))
                        settings.percent = 3;
                }
            }


        int totalPercent = 0;

        //find total percentage

        for (SmartBannerItemSettings settings : data.content)
            totalPercent += settings.percent;


        // With no entries, or with every weight at zero, a synthetic hidden entry is returned so
        // the caller collapses the placeholder; nextInt would throw on a bound of 0.
        if (totalPercent == 0) {
            SmartBannerItemSettings hidden_settings = new SmartBannerItemSettings();
            hidden_settings.action = "hidden";
            hidden_settings.content = "hidden";
            hidden_settings.percent = 100;
            hidden_settings.type = "hidden";
            return hidden_settings;
        }


        //generate random between range of total percents
        Random rand = new Random();
        // Yields a number from 0 to totalPercent - 1.
        int percent_num = rand.nextInt(totalPercent);

        // The entries' weights are walked as running sums. With weights [50, 0, 30], the total is
        // 80: draws 0–49 pick index 0 and draws 50–79 pick index 2. A zero-weight entry never
        // raises the sum, so it is never chosen.
        int selected_banner_index = 0;
        int currentCapacity = 0;
        //add value until we get a number bigger than random
        for (int i = 0; i < data.content.size(); i++) {
            currentCapacity += data.content.get(i).percent;
            if (currentCapacity > percent_num) {
                selected_banner_index = i;
                break;
            }
        }

        return data.content.get(selected_banner_index);
    }


    /**
     * The inflated cell; it is what getView returns and what gets added to the placeholder.
     */
    private ViewGroup view;

    private ImageView imgView;
    private TextView debugTxt;
    /**
     * The entry drawn for this banner, or the synthetic hidden entry, read back through
     * getRandom_settings.
     */
    private SmartBannerItemSettings random_settings;
    private SmartBannerData data;

    public SmartBannerItemSettings getRandom_settings() {
        return random_settings;
    }

    public SmartBannerData getData() {
        return data;
    }

    private static void setbannerDebugInfo(SmartBannerView banner, SmartBannerData data) {
    }

    /**
     * Returns the installed share of apps as a rounded whole percent from 0 to 100. An empty array
     * gives 0/0 as NaN in float, which Math.round turns into 0.
     */
    private static int get_percent_installed_apps(String[] apps, BaseActivity context) {
        int total = apps.length;
        int installed = 0;
        for (String app : apps)
            if (isPackageInstalled(app, context))
                installed++;
        return Math.round((float) installed / total * 100f);
    }

    /**
     * Reads the per-package click flag stored as "key_" plus the package name, defaulting to
     * false.
     */
    private static boolean didClickPackage(String packageName, Context context) {
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("key_" + packageName, false);
    }

    /**
     * Written asynchronously by apply, under the same key that didClickPackage reads.
     */
    private static void markClickedBannerPackage(String packageName, Context context) {
        context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("key_" + packageName, true).apply();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * is the only case mapped to false.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public View getView() {
        return view;
    }

    /**
     * Private, so instances come only from buildBannerWithSettings.
     */
    private SmartBannerView() {
    }
}
