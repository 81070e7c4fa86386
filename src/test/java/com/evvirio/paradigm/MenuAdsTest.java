/*
 * Robolectric tests that launch the app through AppRunner against BackendStub, which is started
 * and reset before each test, and close it after each test. Some tests click side-menu items and
 * the rate, share and contact entries, then check which fragment is on top and which intents and
 * toasts follow. Others count RateDialog shows across repeated starts and RateWrapper calls, or
 * read and rewrite a private BaseActivity timestamp by reflection to test interstitial pacing. The
 * rest feed SmartBannerView hand-built item lists, and exercise AppUpdateHelper,
 * NotificationHandler, IgnitionDownloadManager, ImageHelper and the click-check job directly.
 */
package com.evvirio.paradigm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.app.ui.InfoFragment;
import com.evvirio.paradigm.app.ui.TextFragment;
import com.evvirio.paradigm.app.ui.account.content.VIPContentFragment;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.AppUpdateHelper;
import com.evvirio.paradigm.helper.helpers.IgnitionDownloadManager;
import com.evvirio.paradigm.helper.helpers.ImageHelper;
import com.evvirio.paradigm.helper.helpers.NotificationHandler;
import com.evvirio.paradigm.helper.helpers.clickchecker.SofaClickChecker;
import com.evvirio.paradigm.helper.helpers.clickchecker.SofaClickJobScheduler;
import com.evvirio.paradigm.helper.helpers.clickchecker.SofaClickJobService;
import com.evvirio.paradigm.helper.helpers.ratehandler.RateDialog;
import com.evvirio.paradigm.helper.helpers.ratehandler.RateWrapper;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.evvirio.paradigm.helper.ui.base.ResizableImageViewH;
import com.evvirio.paradigm.stub.BackendStub;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Side menu, smart banners, interstitial pacing, update notice, rate prompt, notification topic and helpers. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdsTest {

    @Before
    public void setUp() {
        BackendStub.start();
        BackendStub.reset();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so no launched activity carries into the
        // next test.
        AppRunner.close();
    }

    private static void open(MainActivity a, int menuItem, Class<?> page) {
        // The clicked view is looked up on the activity itself, so the side menu does not need to
        // be opened first.
        a.findViewById(menuItem).performClick();
        // The failure message holds the screen as it was just after the click, because
        // assertTrue's arguments are evaluated before the wait runs.
        assertTrue(AppRunner.screen(), AppRunner.waitFor(() -> page.isInstance(AppRunner.top(a))));
    }

    private static String started(MainActivity a) {
        Intent last = null;
        // Drains the shadow's queue of started activities, so the next call only sees intents
        // started after this one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) last = i;
        // Gives null when nothing was started, and otherwise the data URI of the most recent
        // intent; for example, after two banner clicks it reports only the second target.
        return last == null ? null : last.getDataString();
    }

    private static SharedPreferences rates(MainActivity a) {
        // Mode 0 is private mode; the tests use this file for the rate counter, for per-package
        // click flags and for the stored apk-version entry.
        return a.getSharedPreferences("fgwr4t6566678w", 0);
    }

    private static int rateDialogs() {
        // Counts every RateDialog shown so far in the test, dismissed ones included, so the value
        // only grows and a new prompt shows as a step of one.
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count();
    }

    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo with only a package name is enough for code that asks the package manager
        // whether that package is installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void rate(String star) {
        // The star is tapped by the name AppRunner resolves, and SUBMIT follows, so one call is a
        // complete rating.
        AppRunner.tap(star);
        AppRunner.tap("SUBMIT");
    }

    /**
     * Each of the three pages must replace the one before it: the back-stack count stays one above
     * the starting depth after the first, second and third page alike.
     */
    @Test
    public void menuPagesOpenWithTheirTitlesInPlaceOfEachOther() {
        MainActivity a = AppRunner.launchToGames();
        // Taken before any page opens, as the baseline for the per-page back-stack check.
        int depth = a.getSupportFragmentManager().getBackStackEntryCount();
        int[] items = {R.id.menu_pp, R.id.menu_terms, R.id.menu_app_details};
        String[][] pages = {{"Privacy Policy", "pp"}, {"Terms & Conditions", "tc"}, {"Tutorial", "app"}};
        for (int i = 0; i < items.length; i++) {
            open(a, items[i], TextFragment.class);
            View page = AppRunner.top(a).getView();
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.title)).getText().toString());
            // The web view's last loaded URL is the app's base path plus the page's short name and
            // .html, so a wrong short name fails here even when the title is right.
            assertEquals("http://www.provider.example/app/" + pages[i][1] + ".html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
            assertEquals(depth + 1, a.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    /**
     * The contact intent is read from the EXTRA_INTENT extra of the started intent, which carries
     * the actual mail intent inside it.
     */
    @Test
    public void shareAndContactStartTheirIntents() {
        MainActivity a = AppRunner.launchToGames();
        a.findViewById(R.id.menu_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        // Only the end of the shared text is checked: it must finish with the store details query
        // for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.evvirio.paradigm"));

        a.findViewById(R.id.menu_contact).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " message/rfc822", mail.getAction() + " " + mail.getType());
        // The recipient list must hold exactly one address.
        assertArrayEquals(new String[]{"support@devteam.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the second contact click takes the no-email-client path.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.menu_contact).performClick();
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * SUBMIT with no star chosen leaves the dialog open; after five stars it closes and the store
     * details URI is started.
     */
    @Test
    public void menuRateWaitsForAStarAndAHighRatingOpensTheStore() {
        MainActivity a = AppRunner.launchToGames();
        a.findViewById(R.id.menu_rate).performClick();
        AppRunner.tap("SUBMIT");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rate("img_s5");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("market://details?id=com.evvirio.paradigm", started(a));
    }

    /**
     * Fourteen starts: no prompt on starts 1 to 6, one prompt on start 7, and no further prompt
     * through start 14, even though that would be the next seventh start, because the app was
     * rated four stars at start 7.
     */
    @Test
    public void ratePromptComesOnEverySeventhStartUntilRated() {
        for (int start = 1; start <= 14; start++) {
            AppRunner.launch();
            assertEquals("start " + start, start < 7 ? 0 : 1, rateDialogs());
            if (start == 7) rate("img_s4");
        }
    }

    /**
     * After a three-star rating from a direct showRate, the next prompt comes only on the 22nd
     * checkForRate call; after LATER on that prompt, the next comes on the 12th call. Counts are
     * cumulative: 1, then 2, then 3.
     */
    @Test
    public void lowRatingOrLaterPutsTheNextPromptOff() {
        MainActivity a = AppRunner.launch();
        RateWrapper.showRate(a);
        rate("img_s3");
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        // A low rating starts no store intent; the thanks toast is its only reaction.
        assertNull(started(a));
        for (int call = 1; call <= 22; call++) {
            RateWrapper.checkForRate(a);
            assertEquals("call " + call, call < 22 ? 1 : 2, rateDialogs());
        }
        AppRunner.tap("LATER");
        for (int call = 1; call <= 12; call++) {
            RateWrapper.checkForRate(a);
            assertEquals("call " + call, call < 12 ? 2 : 3, rateDialogs());
        }
    }

    @Test
    public void infoButtonListsTheOddsExplanationsUnderTheirGroups() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.tap("info");
        // The info button is tapped by a name, and the test waits until InfoFragment is on top
        // before reading the screen.
        assertTrue(AppRunner.waitFor(() -> AppRunner.top(a) instanceof InfoFragment));
        String screen = AppRunner.screen();
        assertTrue(screen, screen.contains("Odds Info\n*Over / Under\n+1.5\nOver 1.5 Goals (2 or more goals scored)\n-1.5\n"));
        // The group heading appears once, so entries are listed under a single heading and do not
        // each repeat it.
        assertEquals(screen.indexOf("*Over / Under"), screen.lastIndexOf("*Over / Under"));
    }

    /**
     * The stub's banner data puts one view into the bottom slot, and clicking it opens the VIP
     * page target; a text page's own footer banner stays GONE.
     */
    @Test
    public void bannersOfTheDataShowByTheirType() {
        MainActivity a = AppRunner.launchToGames();
        ViewGroup bottom = a.findViewById(R.id.ad_banner);
        assertTrue(AppRunner.waitFor(() -> bottom.getChildCount() == 1));
        bottom.getChildAt(0).performClick();
        assertEquals("https://www.vendor-site.example/clients/apex/apps/paradigm/vip.html", started(a));
        open(a, R.id.menu_pp, TextFragment.class);
        assertEquals(View.GONE, AppRunner.top(a).getView().findViewById(R.id.footer_banner).getVisibility());
    }

    private static void backFromPage(MainActivity a) {
        // Opening a text page and pressing back is one back press at which BaseActivity may ask
        // for an interstitial.
        open(a, R.id.menu_pp, TextFragment.class);
        AppRunner.back(a);
    }

    /**
     * Pacing trace: the launch mark is about now minus 60 s, so the first back press does not ask.
     * Moved 61 s earlier, the gap is about 121 s and a back press asks and moves the mark forward.
     * An immediate next back press does not ask. With another 121 s gap, back from the VIP screen
     * still does not ask, but back from a text page does.
     */
    @Test
    public void backPressesAskForInterstitialsPacedByTheDeltasButNotOnVipScreens() throws Exception {
        MainActivity a = AppRunner.launchToGames();
        // the time of the last ad asked for
        Field mark = BaseActivity.class.getDeclaredField("millis_last_click");
        // The field is private in BaseActivity, so it is opened by reflection; it holds the time
        // of the last ad request as a double.
        mark.setAccessible(true);
        double start = mark.getDouble(a);
        // (60 - 120) * 1000 is -60000, so launch sets the mark about 60 s in the past, give or
        // take 10 s.
        assertEquals(System.currentTimeMillis() + (60 - 120) * 1000, start, 10000);
        backFromPage(a);
        // A gap of about 60 s is too short: the mark is unchanged to the last digit.
        assertEquals(start, mark.getDouble(a), 0);
        // With start at about now minus 60 s, subtracting 61000 ms makes the gap about 121 s.
        mark.setDouble(a, start - 61000);
        backFromPage(a);
        double asked = mark.getDouble(a);
        assertTrue(asked > start);
        backFromPage(a);
        assertEquals(asked, mark.getDouble(a), 0);
        // Restores the same 121 s gap, so the VIP check below is not blocked by pacing alone.
        mark.setDouble(a, asked - 121000);
        open(a, R.id.vip_tips, VIPContentFragment.class);
        a.onBackPressed();
        // Back on VIPContentFragment leaves the mark exactly where it was set.
        assertEquals(asked - 121000, mark.getDouble(a), 0);
        backFromPage(a);
        assertTrue(mark.getDouble(a) > asked);
    }

    /**
     * Provider 7 is saved before init. A valid product 40 purchase makes showInterstitialAd answer
     * false. With that purchase lapsed, three calls each answer true, and afterwards only one
     * Unity listener is registered.
     */
    @Test
    public void interstitialsSkipAValidProduct40AndOtherProvidersFallBackToUnity() throws Exception {
        MainActivity a = AppRunner.launchToGames();
        GlobalSingleton.saveNewAdsProvider(a, 7);
        Field field = UnityAds.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        // The listener list is static in UnityAds; clearing it drops registrations from earlier
        // activities, so the final size counts only this activity's.
        listeners.clear();
        a.initInterstitialAds();
        // A product 40 entry whose end time is still to come counts as a valid purchase.
        SharedPrefsHandler.saveRemoteUserCredentials(a, "1001", "ann", "token", "[{\"productid\":40,\"time_end\":\"2999-01-01 00:00:00\"}]");
        assertFalse(a.showInterstitialAd());
        // The same product with an end time already passed no longer counts.
        SharedPrefsHandler.saveUserTransactions(a, "[{\"productid\":40,\"time_end\":\"2000-01-01 00:00:00\"}]");
        for (int i = 0; i < 3; i++) {
            assertTrue(a.showInterstitialAd()); // only a ready Unity ad answers true offline
            // Idling runs the callbacks of the finished ad before the next show call.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // each finished ad loads the next one through the one listener
        assertEquals(1, listeners.size());
    }

    /**
     * A 200 by 100 bitmap measured at an exact height of 300 with an unspecified width gets 300 *
     * 200 / 100 = 600 as its width.
     */
    @Test
    public void aHeightSizedImageKeepsItsAspectRatio() {
        ResizableImageViewH image = new ResizableImageViewH(RuntimeEnvironment.getApplication(), null);
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(600, image.getMeasuredWidth());
    }

    private static SmartBannerItemSettings item(String type, String action, int percent, String... apps) {
        SmartBannerItemSettings item = new SmartBannerItemSettings();
        item.type = type;
        // Every item shows the same local image, so only type, action, weight and app list differ
        // between items.
        item.content = "image_local=star";
        item.action = action;
        item.percent = percent;
        // The app-list weight is fixed at 40 for every item built here.
        item.percent_apps = 40;
        item.apps = apps;
        return item;
    }

    private static SmartBannerData banner(SmartBannerItemSettings... items) {
        SmartBannerData data = new SmartBannerData();
        // Arrays.asList writes through to the items, so weight changes made during a pick can be
        // read back from data.content.
        data.content = Arrays.asList(items);
        return data;
    }

    private static String pick(MainActivity a, SmartBannerData data) {
        // Only the type of the chosen item is returned; the item itself may have been changed by
        // the call.
        return SmartBannerView.getSettingsRandomBasedOnPercent(a, data).type;
    }

    @Test
    public void bannerWeightsDropOwnInstalledRatedAndDisabledItems() {
        MainActivity a = AppRunner.launch();
        // Weights of 0 and 100 make the pick certain in both orders, so these two checks cannot
        // fail by chance.
        assertEquals("admob", pick(a, banner(item("img", "url=x", 0), item("admob", null, 100))));
        assertEquals("img", pick(a, banner(item("img", "url=x", 100), item("admob", null, 0))));

        install(a.getApplication(), "com.other.app");
        // Writes -5 under one key of the rate preferences file before the mixed list is picked
        // from.
        rates(a).edit().putInt("qwfertghyj35", -5).apply();
        // This flag is a static field of GlobalSingleton, set directly rather than through a saved
        // setting.
        GlobalSingleton.banner_ads_disabled = true;
        SmartBannerData all = banner(item("img", "market=com.evvirio.paradigm", 50), item("img", "market=com.other.app", 50),
                item("img", "dev=Dev", 50, "com.other.app", "com.new.app"), item("img", "app=rate", 50), item("admob", null, 50));
        // In this setup none of the five items keeps any weight, and the pick falls back to the
        // type "hidden".
        assertEquals("hidden", pick(a, all));

        // Marks both packages as clicked before, under the same key form that banner clicks write.
        rates(a).edit().putBoolean("key_com.new.app", true).putBoolean("key_com.other.app", true).apply();
        SmartBannerData clicked = banner(item("img", "market=com.new.app", 50), item("img", "dev=Dev", 50, "com.other.app"));
        pick(a, clicked);
        // Both items' weights drop from 50 to 3 during the pick: the market item for a clicked
        // package, and the developer item whose only listed app was clicked.
        assertEquals(3, clicked.content.get(0).percent);
        assertEquals(3, clicked.content.get(1).percent);
    }

    private static View build(MainActivity a, RelativeLayout slot, SmartBannerItemSettings item) {
        // The slot is reused across builds, so each build's effect on the slot's children and
        // visibility can be seen in turn.
        return SmartBannerView.buildBannerWithSettings(a, banner(item), slot).getView();
    }

    @Test
    public void bannerActionsOpenTheirTargets() {
        MainActivity a = AppRunner.launch();
        RelativeLayout slot = new RelativeLayout(a);
        build(a, slot, item("img", "url=https://x.example/p", 100)).performClick();
        assertEquals("https://x.example/p", started(a));
        build(a, slot, item("img", "market=com.new.app", 100)).performClick();
        assertEquals("market://details?id=com.new.app", started(a));
        build(a, slot, item("img", "dev=DevTeam", 100, "com.dev.one")).performClick();
        assertEquals("market://dev?id=DevTeam", started(a));
        // Clicks record their package under a "key_" prefix: the market item records its own
        // package, and the developer item records its listed app, not the developer name.
        assertTrue(rates(a).getBoolean("key_com.new.app", false) && rates(a).getBoolean("key_com.dev.one", false));

        GlobalSingleton.saveNewAdsProvider(a, GlobalSingleton.PROVIDER_ADMOB);
        build(a, slot, item("admob", null, 100));
        // With the ad provider saved first, an admob item places an AdView as the first child of
        // the slot's banner cell.
        assertTrue(((ViewGroup) slot.findViewById(R.id.ad_banner_cell)).getChildAt(0) instanceof AdView);
        build(a, slot, item("hidden", null, 100));
        assertEquals(0, slot.getChildCount());
        // A hidden item leaves the slot with no children and hides it.
        assertEquals(View.GONE, slot.getVisibility());

        View rate = build(a, slot, item("img", "app=rate", 100));
        // Building a visible item after a hidden one shows the slot again.
        assertEquals(View.VISIBLE, slot.getVisibility());
        rate.performClick();
        rate("img_s2");
        AppRunner.tap("SEND FEEDBACK");
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // Two stars plus SEND FEEDBACK leave the rate counter at -15, and the next click on the
        // same view still opens the prompt.
        assertEquals(-15, RateWrapper.getRateCounter(a));
        rate.performClick();
        rate("img_s5");
        assertEquals("market://details?id=com.evvirio.paradigm", started(a));
    }

    /**
     * Start 1 comes from launchToGames and starts 2 to 4 from launch; the notice appears only on
     * start 3, and after LATER it is gone again on start 4.
     */
    @Test
    public void updateNoticeComesOnTheThirdStartAndLaterPutsItOff() {
        // Gives the installed package version code 0, so the version the stub reports counts as
        // newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.evvirio.paradigm").setLongVersionCode(0);
        AppRunner.launchToGames();
        for (int start = 1; start <= 4; start++) {
            if (start > 1) AppRunner.launch();
            // Waiting for either games list makes sure the start has finished before looking for
            // the notice.
            assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null || AppRunner.find("list_all") != null));
            assertEquals("start " + start, start == 3, AppRunner.find("Update available") != null);
            if (start == 3) AppRunner.tap("LATER");
        }
    }

    /**
     * After two init calls with other settings, the far settings give no notice on their first and
     * second calls but do on the third, and UPDATE opens the store.
     */
    @Test
    public void updateNoticeNeedsTheVersionGapAndCountsAfreshAfterAnUpdate() throws Exception {
        MainActivity a = AppRunner.launch();
        // 5 starts of an older version do not count for this one
        rates(a).edit().putString("key_apk_version", "{\"entries\":\"5\",\"apk_version\":\"0\"}").apply();
        AppUpdateHelper.init(a, new JSONObject("{current_apk_version:2,apk_version_delta_allowed:2,apk_version_notice_delta:1}"));
        AppUpdateHelper.init(a, new JSONObject("{current_apk_version:9,apk_version_delta_allowed:1}"));
        JSONObject far = new JSONObject("{current_apk_version:3,apk_version_delta_allowed:2,apk_version_notice_delta:2}");
        AppUpdateHelper.init(a, far);
        AppUpdateHelper.init(a, far);
        assertNull(AppRunner.find("Update available"));
        AppUpdateHelper.init(a, far);
        AppRunner.tap("UPDATE");
        Intent store = shadowOf(a).getNextStartedActivity();
        // The intent must be aimed at the store app's package with the details URL for this app.
        assertEquals("com.android.vending https://play.google.com/store/apps/details?id=com.evvirio.paradigm", store.getPackage() + " " + store.getDataString());
    }

    /** Runs the main looper without moving its clock until the condition holds (15 s at most). */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 50 ms make up the bound; idle runs only tasks that are already due, and
        // the sleep gives real threads time to post their results.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more, so a result posted during the last sleep still
        // counts.
        return condition.getAsBoolean();
    }

    @Test
    public void notificationTopicFollowsTheStoredChoiceOnEachStart() {
        // offline the topic calls never complete: the start makes them with the stored choice
        AppRunner.launch();
        // Notifications are on after the first start.
        assertTrue(NotificationHandler.getNotificationsEnabled());
        NotificationHandler.setNotificationsEnabled(false);
        AppRunner.launch();
        // The next start keeps the stored off choice instead of turning notifications back on.
        assertFalse(NotificationHandler.getNotificationsEnabled());
    }

    /**
     * Paths are tried in order: good first answers on try 0; bad then good answers on try 1; bad
     * then bad ends on try 1 with no body and an error text. Each case must give exactly one
     * callback.
     */
    @Test
    public void downloadManagerFallsBackToTheSecondPathOnce() throws Exception {
        MainActivity a = AppRunner.launch();
        // The bad path uses a host under the reserved .invalid domain, which never resolves.
        String good = "http://www.provider.example/app/appApi_client.php?fn=getSettings", bad = "http://nowhere.invalid/x";
        String[][] cases = {{good, bad}, {bad, good}, {bad, bad}};
        String[] expected = {"0 true null", "1 true null", "1 false Please try again later!"};
        List<IgnitionDownloadManager.Response> got = new ArrayList<>();
        for (int i = 0; i < cases.length; i++) {
            got.clear();
            new IgnitionDownloadManager().downloadFromPaths(cases[i], a, got::add);
            // Waits in real time for the first response, since until does not move the looper
            // clock.
            assertTrue(until(() -> !got.isEmpty()));
            // Advances the main looper's clock 6 s, so a delayed second callback would have run
            // before the size check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            IgnitionDownloadManager.Response r = got.get(got.size() - 1);
            // tryCount is the index of the last path tried, and "settings" in the body marks a
            // real answer from the stub.
            assertEquals(expected[i], r.tryCount + " " + (r.body != null && r.body.contains("settings")) + " " + r.err);
            assertEquals(1, got.size());
        }
    }

    @Test
    public void imageHelperAnswersNullForMissingImages() throws Exception {
        ImageHelper helper = new ImageHelper(RuntimeEnvironment.getApplication());
        // A null name gives null at once, with no lookup.
        assertNull(helper.getImageRaw(null));
        // Starts from a non-null bitmap, so the wait passes only once the callback has written
        // null.
        Bitmap[] got = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        helper.getImageRawAsync("No_Such_Image", bm -> got[0] = bm);
        assertTrue(until(() -> got[0] == null));
    }

    /**
     * The click check schedules a periodic persisted job, and each run reschedules while a click
     * is pending. Once the watched package is installed, a run records the install, clears the
     * click timestamp to 0, stops rescheduling and refuses further clicks. A later run with no
     * pending click stops at once.
     */
    @Test
    public void clickJobReportsAnInstallWithinTheHourThenStops() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        AppRunner.launch();
        JobScheduler jobs = c.getSystemService(JobScheduler.class);
        SofaClickJobScheduler.scheduleJob(c);
        // Job id 1 is the id the scheduler uses.
        assertTrue(jobs.getPendingJob(1).isPeriodic() && jobs.getPendingJob(1).isPersisted());
        ComponentName declared = new ComponentName(c, SofaClickJobService.class);
        // The manifest must protect the service with the bind-job permission, or the scheduler
        // would not run it.
        assertEquals("android.permission.BIND_JOB_SERVICE", c.getPackageManager().getServiceInfo(declared, 0).permission);

        assertTrue(SofaClickChecker.registerClick(c));
        SofaClickJobService job = Robolectric.setupService(SofaClickJobService.class);
        // The shadow records the reschedule flag the service passes to jobFinished.
        ShadowJobService ran = Shadow.extract(job);
        // The service runs with null JobParameters here, so onStartJob must cope with a null
        // argument.
        job.onStartJob(null);
        assertTrue(ran.getIsRescheduleNeeded());
        // One pending job remains while the run asks to be rescheduled.
        assertEquals(1, jobs.getAllPendingJobs().size());

        install(c, "com.sofascore.results");
        job.onStartJob(null);
        assertFalse(ran.getIsRescheduleNeeded());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        SharedPreferences state = c.getSharedPreferences("trfegfr45", 0);
        // -1 is the default, so 0 proves the timestamp was written back as 0, not removed.
        assertEquals(0, state.getLong(SofaClickChecker.LAST_VALID_CLICK_TS_KEY, -1));
        assertTrue(state.getBoolean(SofaClickChecker.INSTALL_EVENT_KEY, false));
        assertFalse(SofaClickChecker.registerClick(c));

        // no pending click: the next run stops at once
        SofaClickJobScheduler.scheduleJob(c);
        // Scheduling again puts a job back, so the empty list afterwards shows that this run
        // cancelled it.
        job.onStartJob(null);
        assertFalse(ran.getIsRescheduleNeeded());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }
}
