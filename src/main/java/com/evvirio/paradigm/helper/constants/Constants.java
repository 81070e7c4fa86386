/*
 * Central configuration values shared by the helpers: the shared-preferences file name, preference
 * keys, server endpoints and ad-unit identifiers. The ad identifiers are private and reached only
 * through the static getters, which return the non-test set.
 */
package com.evvirio.paradigm.helper.constants;

public class Constants {

    public static final int DELTA_TOUCHES_ADS = 2;
    /**
     * AppUpdateHelper opens this file under the bare name, while NotificationHandler prefixes it
     * with the package name, so the two keep their values in separate files.
     */
    public static final String PREFS_NAME = "fgwr4t6566678w";
    public static final String PP_URL = "https://www.vendor-site.example/clients/apex/apps/paradigm/pp.html";
    public static final String KEY_RATE_COUNT = "qwfertghyj35";
    public static final String KEY_RATE = "fewfr345";

    public static final String API_URL_VIP = "https://www.vendor-site.example/clients/apex/apps/paradigm/purchase_api_v1.php";
    public static final String API_URL_VIP_GAMES = "https://www.vendor-site.example/clients/apex/apps/paradigm/vip_games.php";

    private static final String APP = "ca-app-pub-0000000000000000~0000000000";
    private static final String BANNER = "ca-app-pub-0000000000000000/0000000001";
    private static final String INTERSTITIAL = "ca-app-pub-0000000000000000/0000000002";
    private static final String REWARDED_VIDEO = "ca-app-pub-0000000000000000/0000000003";


    private static final String TEST_APP = "ca-app-pub-3940256099942544~3347511713";
    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Returns the application ID.
     */
    public static final String getAppId() {
        return APP;
    }
    /**
     * Like getAppId, each remaining getter returns the matching non-test constant above.
     */
    public static final String getBanner() {
        return BANNER;
    }
    public static final String getInterstitial() {
        return INTERSTITIAL;
    }
    public static final String getRewardedVideo() {
        return REWARDED_VIDEO;
    }

}
