/*
 * Lets the user tick bet types and set a game count, then asks the server for a generated ticket
 * and opens the results screen with it. Checkbox clicks keep the codes list in step with the
 * ticked boxes, the plus and minus buttons move gamesNo within its bounds, and the generate button
 * hands both to generateTicket, after a rewarded video when video ads are on and no valid no-ads
 * purchase exists. The bottom bar swaps this fragment, tagged F_BET_GEN, for the leagues or
 * settings screens and posts events that show or hide the top icons.
 */
package com.evvirio.paradigm.app.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.app.storage.events.onHideTopIconsEvent;
import com.evvirio.paradigm.app.storage.events.onShowTopIconsEvent;
import com.evvirio.paradigm.app.storage.nomenclator.NomBetGenContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.RewardedVideoWrapper;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a ticket of today's games from the chosen bet types and number of games. Its bottom bar
 * tab is btn_4.
 */
public class BetGeneratorFragment extends BaseFragment {

    /**
     * Codes of the ticked bet types in the order they were ticked; each tick adds one occurrence
     * and each untick removes one.
     */
    ArrayList<String> codes = new ArrayList<>();
    /**
     * Starts at 3, inside the range setGamesNo enforces.
     */
    int gamesNo = 3;
    TextView txt_games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_generator, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBottomMenu();
        initTypes();

        // Must be found before setGamesNo runs, since setGamesNo writes the clamped value into it.
        txt_games = rootView.findViewById(R.id.txt_games);
        setGamesNo(gamesNo);
        // Both buttons pass the raw neighbouring value and let setGamesNo clamp it, so minus at 2
        // stays at 2.
        rootView.findViewById(R.id.btn_minus).setOnClickListener(v -> setGamesNo(gamesNo - 1));
        rootView.findViewById(R.id.btn_plus).setOnClickListener(v -> setGamesNo(gamesNo + 1));

        rootView.findViewById(R.id.btn_generate).setOnClickListener(v -> onGenerate());
    }

    /**
     * Every tab posts a top-icons event; tabs 1 to 3 also remove this fragment by its tag before
     * any new screen is added, while tab 4, the current one, only hides the icons.
     */
    private void initBottomMenu() {
        rootView.findViewById(R.id.btn_1).setOnClickListener((v) -> {
            clearFragmentByTag("F_BET_GEN");
            EventBus.getDefault().post(new onShowTopIconsEvent());
        });

        rootView.findViewById(R.id.btn_2).setOnClickListener((v) -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_BET_GEN");
            addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES", GlobalSingleton.activity);
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener((v) -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_BET_GEN");
            AppSettingsFragment mAppSettings = new AppSettingsFragment();
            // The settings screen opened from here shows its filters and its own bottom bar.
            mAppSettings.displayFilters = true;
            mAppSettings.displayBottomBar = true;
            addFragmentWithTag(mAppSettings, "F_SETTINGS", GlobalSingleton.activity);
        });

        rootView.findViewById(R.id.btn_4).setOnClickListener((v) -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
        });
        // Marks tab 4 as the active one with a white background.
        rootView.findViewById(R.id.btn_4).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private void initTypes() {
        LinearLayout parent = rootView.findViewById(R.id.parent_types);
        // Adds one checkbox per bet type from the nomenclator, labelled with its trimmed long
        // name.
        for (NomBetGenContainer type : NomenclatorHandler.loadNomenclatoare(getActivity()).odd_details_betgen) {
            // the built-in list ends with a comma, which org.json reads as a null element
            if (type == null) continue;
            CheckBox cell = (CheckBox) View.inflate(getActivity(), R.layout.cell_bet_type, null);
            cell.setText(type.l_name.trim());
            cell.setOnClickListener(v -> {
                // By click time isChecked already holds the new state, so a check adds the code
                // and an uncheck removes its first occurrence.
                if (cell.isChecked()) codes.add(type.code);
                else codes.remove(type.code);
            });
            parent.addView(cell);
        }
    }

    /**
     * For example n = 11 stores 10 and n = 1 stores 2, and the stored value, not n, is shown.
     */
    private void setGamesNo(int n) {
        // a ticket has 2 to 10 games
        gamesNo = Math.max(2, Math.min(10, n));
        txt_games.setText("" + gamesNo);
    }

    private void onGenerate() {
        // Stops before any ad or request when nothing is ticked.
        if (codes.isEmpty()) {
            showToastRelease("Please choose at least one bet type");
            return;
        }

        // With video ads on and no valid no-ads purchase, the ticket is generated only from
        // adWasDisplayed; a denied or unloaded ad returns false and generates nothing.
        if (GlobalSingleton.video_ads_enabled == 1 && !hasNoAdsProduct()) {
            RewardedVideoWrapper.startRewardedVideo(getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                @Override
                public boolean onAdDenied() {
                    return false;
                }

                @Override
                public boolean adNotLoaded() {
                    return false;
                }

                @Override
                public void adWasDisplayed() {
                    generateTicket();
                }
            });
        } else {
            generateTicket();
        }
    }

    private boolean hasNoAdsProduct() {
        // True as soon as one stored transaction has the no-ads product id and reports itself
        // valid.
        for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(GlobalSingleton.activity)) {
            if (transaction.productid == SharedPrefsHandler.REMOTE_PRODUCTID_NOADS && transaction.isValid()) return true;
        }
        return false;
    }

    private void generateTicket() {
        // codes such as "O/U_OVER+1.5" are encoded one by one, the commas between them are kept
        String codesParam = "";
        for (String code : codes) {
            // Encoding each code before joining keeps the separators literal, so "O/U_OVER+1.5" is
            // sent as "O%2FU_OVER%2B1.5".
            codesParam += (codesParam.length() > 0 ? "," : "") + Uri.encode(code);
        }

        // Each way out of the request, success, unreadable reply or network error, calls
        // hideLoading.
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(GlobalSingleton.activity);
        // The query carries today's date string, the clamped game count, the joined codes and the
        // saved user id.
        String url = "http://www.provider.example/app/appApi_client.php?app=GLOBAL4&fn=generateTicket&day=" + AppUtils.getTodayStringDateFormatTip() + "&games=" + gamesNo + "&codes=" + codesParam + "&user_id=" + SharedPrefsHandler.getSavedUserId(GlobalSingleton.activity);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            hideLoading();
            try {
                // A reply without "hash" or "games" throws JSONException and ends in the same
                // toast as a network error.
                JSONObject json = new JSONObject(response);
                Gson gson = new GsonBuilder().create();

                BetGenResultsFragment fragment = new BetGenResultsFragment();
                fragment.hash = json.getString("hash");
                // Arrays.asList gives a fixed-size list, so the games are copied into a resizable
                // ArrayList.
                fragment.games = new ArrayList<>(Arrays.asList(gson.fromJson(json.getJSONArray("games").toString(), RemoteTicketPrediction[].class)));
                // Hash and games are set before the fragment is added, so they are in place when
                // it is shown.
                addFragmentWithTag(fragment, "F_GEN_RES_GAMES", GlobalSingleton.activity);
            } catch (JSONException e) {
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
        }, error -> {
            hideLoading();
            showToastRelease("Service temporary unavailable. Please try again Later.");
        });
        queue.add(request);
    }
}
