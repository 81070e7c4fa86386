/*
 * Hosts the app's fragment navigation and drives its startup data chain. On creation it wires the
 * shared singleton, the ads consent flow and the drawer entries. After the internet listener
 * reports a connection, it makes sure a user and settings exist, then downloads the day's games,
 * which also carry ad settings, nomenclators and smart banners. It then groups the games by
 * league, puts favourites first and shows MainGamesFragment. The `downloaded` flag, shared by
 * every network callback, lets the chain run once and resets on failure so the next connection
 * retries. EventBus handlers let fragments ask for ticket, bet generator, date and menu changes.
 */
package com.evvirio.paradigm.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.Probability;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.app.storage.ShortLeague;
import com.evvirio.paradigm.app.storage.events.GamesDateChagedEvent;
import com.evvirio.paradigm.app.storage.events.HideBetGenEvent;
import com.evvirio.paradigm.app.storage.events.OnBackPressedEvent;
import com.evvirio.paradigm.app.storage.events.ShowBetGenEvent;
import com.evvirio.paradigm.app.storage.events.ShowTicketWithGamesEvent;
import com.evvirio.paradigm.app.storage.events.onShowTopIconsEvent;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;
import com.evvirio.paradigm.app.ui.AppSettingsFragment;
import com.evvirio.paradigm.app.ui.BetGenTicketDetailsFragment;
import com.evvirio.paradigm.app.ui.BetGeneratorFragment;
import com.evvirio.paradigm.app.ui.MainGamesFragment;
import com.evvirio.paradigm.app.ui.MyTicketsFragment;
import com.evvirio.paradigm.app.ui.TextFragment;
import com.evvirio.paradigm.app.ui.account.LoginSignupFragment;
import com.evvirio.paradigm.app.ui.account.MyAccountFragment;
import com.evvirio.paradigm.app.ui.account.content.VIPContentFragment;
import com.evvirio.paradigm.app.ui.account.events.MenuRefreshEvent;
import com.evvirio.paradigm.helper.PurchaseChecker;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.helpers.AdsConsentWrapper;
import com.evvirio.paradigm.helper.helpers.AppUpdateHelper;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.NotificationHandler;
import com.evvirio.paradigm.helper.helpers.ratehandler.RateWrapper;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.storage.AdQueryClickEvent;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Stops a second transaction check from starting while one runs; the checker's start and
     * finish callbacks set and clear it.
     */
    private Boolean isCheckingTransactions = false;

    /**
     * Called on every resume and on each back press that does not finish the activity; does
     * nothing while the flag is true.
     */
    private void checkTransactions() {
        if (!isCheckingTransactions) {
            PurchaseChecker.checkAllTransactions(this, new PurchaseChecker.PHResponse() {
                @Override
                public void didStartChecking() {
                    isCheckingTransactions = true;
                }

                @Override
                public void didFinishChecking() {
                    isCheckingTransactions = false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are re-checked each time the activity comes back to the foreground.
        checkTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before any init step, so code that reaches the activity through the singleton finds
        // this instance. clearFragmentByTag and refreshBanner do this.
        GlobalSingleton.activity = this;
        initAppContent();
        initSideMenu();
        initBottomMenu();
        RateWrapper.checkForRate(this);
        initLoginSideMenu();
    }

    private void initLoginSideMenu() {
        refreshLoginSideMenu();
    }

    /**
     * Cached by getLogin_txt_user, which looks the view up only on first use.
     */
    TextView login_txt_user;

    private TextView getLogin_txt_user() {
        if (login_txt_user == null) {
            login_txt_user = findViewById(R.id.login_txt_user);
        }
        return login_txt_user;
    }

    /**
     * Replaces the drawer entry's click listener on each call, so after a MenuRefreshEvent the
     * entry opens the account or login screen to match the stored login state. Both branches use
     * the tag "menu_F_LOGIN", so clearFragmentsMenu removes either one.
     */
    private void refreshLoginSideMenu() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            getLogin_txt_user().setText("My Account");
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new MyAccountFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        } else {
            getLogin_txt_user().setText("LOGIN");
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        }
    }

    /**
     * Pops the two ticket-detail entries by prefix. It then walks the back stack from top to
     * bottom and pops every entry whose lower-cased name starts with "menu_". For example,
     * "MENU_F_SETTINGS" and "MENU_TX" match, while "F_GAMES" and "vip_content" stay. An inclusive
     * pop at index i removes i and everything above it, so the loop's next index, i-1, is still
     * valid.
     */
    private void clearFragmentsMenu() {
        clearFragmentWithTag("F_TICKET_1_GAME_DETAILS");
        clearFragmentWithTag("F_TICKET_GAMES_DETAILS");
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String name = fm.getBackStackEntryAt(i).getName().toLowerCase();

                if (name.startsWith("menu_")) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            // An entry without a name throws inside the loop; clearing stops there and the error
            // is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Prefix match, not case-sensitive. The tag "F_TICKET_GAMES_DETAILS" removes any entry whose
     * name begins with that text, together with the entries above it.
     */
    public void clearFragmentWithTag(String tag) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String name = fm.getBackStackEntryAt(i).getName().toLowerCase();

                if (name.startsWith(tag.toLowerCase())) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the prediction option to 1X2, then writes the whole settings JSON back. It
     * throws if no settings are stored.
     */
    private void setTablePredictionToDefault() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(this);
        settings.prediction_option = UserSettings.PREDICTION_1_X_2;
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), this);
    }

    private void initAppContent() {
        GlobalSingleton.init(this);
        // The internet listener starts only from the consent callback, so no download begins
        // before the consent flow has returned.
        AdsConsentWrapper.initAdsConsent(this, "http://www.provider.example/app/pp.html",
                () -> initInternetListener());
        initSideMenu();
        NotificationHandler.init(this);
    }

    @Override
    public void onInternetConnectedCallback() {
        super.onInternetConnectedCallback();
        // The flag is set as soon as the chain starts, not when it finishes, so repeated
        // connection callbacks during a request do not start a second chain. The failure handlers
        // set it back to false.
        if (!downloaded) {
            startDownload();
            downloaded = true;
        }
    }

    private void initSideMenu() {
        // Each drawer entry clears the menu fragments before adding its own, so only one menu
        // destination sits on the stack. This entry's tag lacks the "menu_" prefix, so
        // clearFragmentsMenu leaves it in place.
        findViewById(R.id.vip_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFragmentsMenu();
                addFragmentWithTag(new VIPContentFragment(), "vip_content");
                closeDrawer();
            }
        });

        findViewById(R.id.my_tickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                clearFragmentsMenu();
                gotoMyTicketsList();
            }
        });

        // The upper-case tag still matches clearFragmentsMenu, which lower-cases names before
        // comparing.
        findViewById(R.id.menu_app_options).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            addFragmentWithTag(new AppSettingsFragment(), "MENU_F_SETTINGS");
        });

        findViewById(R.id.menu_pp).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            // TextFragment gets its page and title through public fields before it is added.
            TextFragment fragment = new TextFragment();
            fragment.url = "http://www.provider.example/app/pp.html";
            fragment.title = "Privacy Policy";
            addFragmentWithTag(fragment, "MENU_TX");
        });

        findViewById(R.id.menu_terms).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment fragment = new TextFragment();
            fragment.url = "http://www.provider.example/app/tc.html";
            fragment.title = "Terms & Conditions";
            addFragmentWithTag(fragment, "MENU_TX");
        });

        findViewById(R.id.menu_app_details).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment fragment = new TextFragment();
            fragment.url = "http://www.provider.example/app/app.html";
            fragment.title = "Tutorial";
            addFragmentWithTag(fragment, "MENU_TX");
        });

        findViewById(R.id.menu_share).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            shareApp();
        });

        findViewById(R.id.menu_contact).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            // The rfc822 type narrows the chooser to mail-capable apps; with none installed, the
            // ActivityNotFoundException becomes a toast.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@devteam.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Paradigm App");

            try {
                startActivity(Intent.createChooser(i, "Send email using..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.menu_rate).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            RateWrapper.showRate(this);
        });
    }

    private void gotoMyTicketsList() {
        addFragmentWithTag(new MyTicketsFragment(), "MENU_F_MY_BETS");
    }

    /**
     * True while the startup chain is running or has succeeded; false lets
     * onInternetConnectedCallback start it again.
     */
    boolean downloaded = false;

    private void startDownload() {
        initUser(this);
    }

    /**
     * With no stored settings, the user is created or fetched first; otherwise the chain goes
     * straight to the games list.
     */
    private void initUser(Context context) {
        if (SharedPrefsHandler.getUserSettings(this) == null) {
            retrieveUser(this);
        } else {
            downloadGames(context);
        }
    }

    /**
     * With no saved user id, a guest id is requested; otherwise the settings for the known id are
     * fetched.
     */
    private void retrieveUser(Context context) {
        if (SharedPrefsHandler.getSavedUserId(this) == null) {
            createUserRemote(this);
        } else {
            retrieveUserSettingsFromRemote(context);
        }
    }

    private void createUserRemote(Context context) {
        // On success it saves the returned user_id and moves on to fetching settings for it. Bad
        // JSON or a network error resets `downloaded`, so the next connection restarts the chain
        // from initUser.
        String url = "http://www.provider.example/app/appApi_client.php?app=GLOBAL4&fn=generateGuestUserId&user_id=" + SharedPrefsHandler.getSavedUserId(this);
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        final String user_id = object.getString("user_id");
                        SharedPrefsHandler.saveUserId(user_id, context);
                        retrieveUserSettingsFromRemote(context);
                    } catch (JSONException ignored) {
                        // the internet listener starts again
                        downloaded = false;
                    }
                }, (error) -> {
            downloaded = false;
        });
        queue.add(stringRequest);
    }

    private void retrieveUserSettingsFromRemote(Context context) {
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        // Runs after createUserRemote or retrieveUser, so the saved user id is read at request
        // time.
        String url = "http://www.provider.example/app/appApi_client.php?app=GLOBAL4&fn=getSettings&user_id=" + SharedPrefsHandler.getSavedUserId(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        // The response is an object whose "settings" key, if valid, holds the
                        // settings as an encoded JSON string; that string is parsed a second time.
                        JSONObject settings = new JSONObject(response);
                        // A missing key gives new settings; valid ones arrive as a JSON string.
                        settings = !SharedPrefsHandler.validSettings(settings.opt("settings")) ? SharedPrefsHandler.createNewSettings() : new JSONObject(settings.getString("settings"));
                        SharedPrefsHandler.saveUserSettings(settings, context);
                    } catch (JSONException ignored) {
                        // nothing saved: the internet listener starts again
                        downloaded = false;
                        return;
                    }
                    // The games list reads the saved settings, so it waits for them.
                    downloadGames(context);
                }, (error) -> {
            // A network error saves nothing and lets the internet listener retry the whole chain.
            downloaded = false;
        });
        queue.add(stringRequest);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GamesDateChagedEvent event) {
        // A date change reloads only the games list, through the two-argument overload;
        // GlobalSingleton.startDownload is not called again.
        downloadGames(this, event.date);
    }

    private void downloadGames(Context context) {
        // The request is asynchronous, so startDownload runs right after it is queued, before any
        // response arrives.
        downloadGames(context, AppUtils.getTodayStringDateFormatTip());
        GlobalSingleton.startDownload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideBetGenEvent hideBetGenEvent) {
        // Exact-name pops: the ticket screen first, then the bet generator under it. Afterwards
        // the top icons are asked to show again.
        clearFragmentByTag("F_TICKET_GAMES_DETAILS");
        clearFragmentByTag("F_BET_GEN");
        EventBus.getDefault().post(new onShowTopIconsEvent());
    }


    /**
     * Unlike clearFragmentWithTag, the whole name must match, ignoring case. It uses the fragment
     * manager of the activity stored in the singleton.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();

            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String name = fm.getBackStackEntryAt(i).getName();
                // A null entry name throws here and is caught below, which ends the loop.
                if (name.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadGames(Context context, String date) {
        // The loading indicator is hidden on success and in onGamesDownloadFailed, so every
        // response path clears it.
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        // The same endpoint serves one day only, since daysBefore and daysAfter are both zero.
        String url = "http://www.provider.example/app/appApi_client.php?app=GLOBAL4&fn=getGamesList&day=" + date + "&daysBefore=0&daysAfter=0&user_id=" + SharedPrefsHandler.getSavedUserId(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // The response must hold "games", a "settings" object with all six integer
                        // keys, "nomenclator" and "banners.smart_banners". Any missing key throws
                        // JSONException and ends in onGamesDownloadFailed. Settings already
                        // applied before the throw stay applied.
                        JSONArray jsonArray = responseObject.getJSONArray("games");

                        JSONObject settings = responseObject.getJSONObject("settings");
                        AppUpdateHelper.init(this, settings);
                        // Ad switches and intervals are copied into static singleton fields, where
                        // other code reads them.
                        GlobalSingleton.video_ads_enabled = settings.getInt("video_ads_enabled");
                        GlobalSingleton.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
                        GlobalSingleton.huawei_ads_enabled = settings.getInt("huawei_ads_enabled");
                        GlobalSingleton.ads_interstitial_delta_1 = settings.getInt("ads_interstitial_delta_1");
                        GlobalSingleton.ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta_2");
                        GlobalSingleton.saveNewAdsProvider(this, settings.getInt("ads_provider_id"));
                        GlobalSingleton.setRateCoveringGames(settings);

                        NomenclatorHandler.saveNomenclatoare(responseObject.getJSONObject("nomenclator"), this);
                        JSONObject bannersJSONObject = responseObject.getJSONObject("banners");
                        JSONArray jsonArrayBanners = bannersJSONObject.getJSONArray("smart_banners");
                        // The banner map must be filled before the next call, because
                        // refreshBanner reads entry 1 from it.
                        initSmartBanners(jsonArrayBanners);
                        initSmartBanenrsAndAdsBySubscriptions();

                        // Per-league lists keyed by league_id. LinkedHashMap keeps leagues in the
                        // order they first appear in the response.
                        LinkedHashMap<Long, ArrayList<RemoteGame>> games = new LinkedHashMap<>();
                        ArrayList<ShortLeague> leagues = new ArrayList<>();
                        ArrayList<RemoteGame> allGames = new ArrayList<>();
                        Gson gson = new GsonBuilder().create();
                        // For example, games in leagues 7, 3, 7 give the map {7:[g1,g3], 3:[g2]},
                        // the leagues list [7,3] and allGames [g1,g2,g3].
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RemoteGame game = gson.fromJson(jsonArray.getJSONObject(i).toString(), RemoteGame.class);
                            game.fillData();
                            try {
                                // Gson leaves a JSON object as a LinkedTreeMap when it has no
                                // concrete type to read into. Re-encoding it and parsing it as
                                // Probability gives a typed copy. Any other shape, or a parse
                                // failure, leaves probability_data unset and the game is kept.
                                if (game.probabilities instanceof LinkedTreeMap) {
                                    String probRaw = gson.toJson(game.probabilities);
                                    game.probability_data = gson.fromJson(probRaw, Probability.class);
                                }
                            } catch (Exception ignored) {
                            }

                            // A ShortLeague is built from the first game seen in each league, so
                            // later games of that league do not change its name, country or flags.
                            if (games.get(game.league_id) == null) {
                                games.put(game.league_id, new ArrayList<>());
                                leagues.add(new ShortLeague(game.league_id, game.league_name, game.country_name, game.league_favorite, game.league_star));
                            }
                            games.get(game.league_id).add(game);
                            allGames.add(game);
                        }
                        hideLoading();
                        // The date passed in goes on to the fragment, so it knows which day it
                        // shows.
                        continueToMainGamesFragment(allGames, leagues, games, date);
                    } catch (JSONException e) {
                        onGamesDownloadFailed();
                    }
                }, (error) -> {
            onGamesDownloadFailed();
        });
        queue.add(stringRequest);
    }

    private void onGamesDownloadFailed() {
        hideLoading();
        showToastRelease("Service temporary unavailable. Please try again Later.");
        // With no games list on screen yet, the internet listener starts the download again.
        downloaded = getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * A logged-in user is checked in with the stored token. If the reply holds "status_code", its
     * transactions are saved and scanned. A valid transaction for product 40 disables banner ads
     * and skips interstitials, but the banner area is still built. A network error, bad JSON or a
     * missing "status_code" sets up neither interstitials nor the banner. Guests get both at once.
     */
    private void initSmartBanenrsAndAdsBySubscriptions() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            JSONObject data = new JSONObject();
            try {
                data.put("token", SharedPrefsHandler.getRemoteUserToken(this));
                data.put("function", "checkin");
            } catch (Exception e) {

            }
            JSONObject finalData = data;
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://www.provider.example/app/purchase_api_v1.php",
                    response -> {
                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            if (jsonResult.has("status_code")) {
                                JSONObject user = jsonResult.getJSONObject("user");
                                SharedPrefsHandler.saveUserTransactions(this, user.getJSONArray("transactions").toString());
                                boolean noAds = false;
                                // One matching valid transaction is enough; nothing here sets
                                // banner_ads_disabled back to false.
                                for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(this)) {
                                    if (transaction.productid == 40 && transaction.isValid()) {
                                        noAds = true;
                                        GlobalSingleton.banner_ads_disabled = true;
                                    }
                                }
                                if (!noAds) {
                                    initInterstitialAds();
                                }
                                initBannerMain();
                            }
                        } catch (JSONException ignored) {
                        }
                    }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley sends these parameters as the form-encoded body of the POST: one
                    // field, "data", holding the JSON text.
                    HashMap<String, String> defaults = new HashMap<>();
                    defaults.put("data", finalData.toString());
                    return defaults;
                }
            };
            GlobalSingleton.getRequestQueue(this).add(request);
        } else {
            initInterstitialAds();
            initBannerMain();
        }
    }

    private void initBannerMain() {
        // The ads SDK is initialised before the banner is built into the layout.
        initAds();
        refreshBanner();
    }

    private void refreshBanner() {
        GlobalSingleton.refreshAdsStatus();
        RelativeLayout bannerWrapper = findViewById(R.id.ad_banner);
        // Emptying the wrapper first means repeated calls, such as on MenuRefreshEvent, replace
        // the banner instead of stacking new ones.
        bannerWrapper.removeAllViews();

        try {
            // Uses the smart banner with id 1. If the map is not set yet or building fails, the
            // exception is swallowed and the wrapper stays empty.
            SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(1), bannerWrapper);
        } catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        // Pops menu screens, rebinds the login entry to the current login state and rebuilds the
        // banner, in that order.
        clearFragmentsMenu();
        refreshLoginSideMenu();
        refreshBanner();
    }

    private void initAds() {
        // Uses the app id from Constants in the older initialize overload.
        MobileAds.initialize(this, Constants.getAppId());
    }

    private void continueToMainGamesFragment(ArrayList<RemoteGame> games, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> gamesMap, String date) {
        ArrayList<RemoteGame> favLeaguesGames = new ArrayList<>();
        ArrayList<RemoteGame> nonFavLeaguesGames = new ArrayList<>();
        ArrayList<RemoteGame> finalGamesList;

        // If this is null, the first access inside the try throws. The catch keeps whatever was
        // split so far, so all_games can end up shorter than gamesMap.
        final UserSettings userSettings = SharedPrefsHandler.getUserSettings(this);
        try {
            for (RemoteGame game : games) {
                // A game counts as favourite when the server flags its league and the user has not
                // touched that league, or when the user marked the league as favourite. A
                // server-flagged league that the user touched and did not mark therefore goes to
                // the non-favourite list.
                if ((game.league_favorite == 1 && !userSettings.isTouched(game.league_id)) || (userSettings.isFavorite(game.league_id))) {
                    game.favorite = true;
                    favLeaguesGames.add(game);
                } else {
                    nonFavLeaguesGames.add(game);
                }
            }
        } catch (Exception ignored) {

        }

        // Orders by match_time compared as text, then country name, then higher league_star first,
        // then league name. Example: two games at the same time in the same country, with stars 2
        // and 1, sort the star-2 game first.
        Comparator<RemoteGame> comparator = new Comparator<RemoteGame>() {
            @Override
            public int compare(RemoteGame game1, RemoteGame game2) {
                if (game1.match_time.equalsIgnoreCase(game2.match_time)) {
                    if (game1.country_name.equalsIgnoreCase(game2.country_name)) {
                        if (game2.league_star != game1.league_star) {
                            return Integer.compare(game2.league_star, game1.league_star);
                        } else {
                            return game1.league_name.compareToIgnoreCase(game2.league_name);
                        }
                    } else {
                        return game1.country_name.compareToIgnoreCase(game2.country_name);
                    }
                } else {
                    return (game1.match_time.compareToIgnoreCase(game2.match_time));
                }
            }
        };

        // The two lists are sorted apart and joined, so every favourite comes before every
        // non-favourite, whatever their times.
        Collections.sort(favLeaguesGames, comparator);
        Collections.sort(nonFavLeaguesGames, comparator);
        finalGamesList = new ArrayList<>();
        finalGamesList.addAll(favLeaguesGames);
        finalGamesList.addAll(nonFavLeaguesGames);

        // The fragment receives the league list and the grouped map in response order, and the
        // flat list in sorted order.
        MainGamesFragment fragment = new MainGamesFragment();
        fragment.leagues = leagues;
        fragment.games = gamesMap;
        fragment.all_games = finalGamesList;
        fragment.date = date;
        addFragmentWithTag(fragment, "F_GAMES");
    }

    @Override
    public void onBackPressed() {
        // Posted before any decision, so subscribers hear of every back press, including the one
        // that closes the app.
        EventBus.getDefault().post(new OnBackPressedEvent());
        // With only one entry left, the activity finishes instead of popping to an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            // Non-final back presses also send an ad click event and re-check purchases before
            // popping.
            EventBus.getDefault().post(new AdQueryClickEvent());
            checkTransactions();
            super.onBackPressed();
            // Checked after the pop; when the games list is visible again, its top icons are asked
            // to reappear.
            if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainGamesFragment) {
                EventBus.getDefault().post(new onShowTopIconsEvent());
            }
        }
    }

    /**
     * Called from onCreate; it has no body.
     */
    private void initBottomMenu() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTicketWithGamesEvent showTicketWithGamesEvent) {
        showTicket(showTicketWithGamesEvent.getList());
    }

    public void showTicket(ArrayList<RemoteTicketPrediction> list) {
        // hash stays null and showRouting is true. The tag "F_TICKET_GAMES_DETAILS" is what
        // HideBetGenEvent and clearFragmentsMenu remove.
        BetGenTicketDetailsFragment fragment = new BetGenTicketDetailsFragment();
        fragment.hash = null;
        fragment.showRouting = true;
        fragment.games = list;
        addFragmentWithTag(fragment, "F_TICKET_GAMES_DETAILS");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowBetGenEvent showBetGenEvent) {
        addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN");
    }

    /**
     * Parses each smart banner and keys it by its id, so a duplicate id keeps the later entry. An
     * entry that cannot be read as a JSON object is logged and skipped. The whole map is replaced
     * on every games download.
     */
    private static void initSmartBanners(JSONArray jsonArrayBanners) {
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> bannerData = new HashMap<>();
        for (int i = 0; i < jsonArrayBanners.length(); i++) {
            try {
                SmartBannerData data = gson.fromJson(jsonArrayBanners.getJSONObject(i).toString(), SmartBannerData.class);
                bannerData.put(data.id, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = bannerData;
    }
}
