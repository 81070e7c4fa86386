/*
 * Shows a list of remote leagues in a ListView and wires a four-button bottom menu that swaps this
 * fragment for others. When the activity is ready, it reuses the list held in GlobalSingleton if
 * there is one. Otherwise it fetches JSON with Volley, turns each entry into a RemoteLeague with
 * Gson, sorts the entries by country name and hands them to RemoteLeagueAdapter. Button taps post
 * top-icon events on the EventBus and replace fragments by tag. Destroying the fragment posts a
 * LeagueRefreshEvent.
 */
package com.evvirio.paradigm.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteLeague;
import com.evvirio.paradigm.app.storage.events.LeagueRefreshEvent;
import com.evvirio.paradigm.app.storage.events.onHideTopIconsEvent;
import com.evvirio.paradigm.app.storage.events.onShowTopIconsEvent;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLeaguesFragment  extends BaseFragment {



    public AppLeaguesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leagues, container, false);
        return rootView;
    }

    /**
     * Filled either from GlobalSingleton or by startDownload. initInterface passes it straight to
     * the adapter, so it must be assigned before that call.
     */
    ArrayList<RemoteLeague> leagues_remote;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null cached list skips the network entirely. A later download assigns a new list
        // to this field only and leaves GlobalSingleton's list as it was.
        leagues_remote = GlobalSingleton.leagues_remote;
        if(leagues_remote != null){
            initInterface();
        }
        else{
            startDownload();
        }
        // Runs in both branches, so the menu works while a download is still pending.
        initBottomMenu();
    }


    private void initBottomMenu(){
        // btn_1 removes this fragment by its tag and shows the top icons again. The other three
        // buttons hide the top icons.
        rootView.findViewById(R.id.btn_1).setOnClickListener((v) -> {
            clearFragmentByTag("F_LEAGUES");
            EventBus.getDefault().post(new onShowTopIconsEvent());
        });

        // btn_2 only hides the top icons and opens nothing. It is also the button painted white
        // below.
        rootView.findViewById(R.id.btn_2).setOnClickListener((v) -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener((v) -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_LEAGUES");
            AppSettingsFragment mAppSettings = new AppSettingsFragment();
            // The flags are set before the fragment is added because AppSettingsFragment reads
            // them in onActivityCreated. With both true, it shows its filters container and its
            // bottom menu.
            mAppSettings.displayFilters = true;
            mAppSettings.displayBottomBar = true;
            addFragmentWithTag(mAppSettings, "F_SETTINGS", GlobalSingleton.activity);
        });

        rootView.findViewById(R.id.btn_4).setOnClickListener((v) -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_LEAGUES");
            BetGeneratorFragment mBetGenerator = new BetGeneratorFragment();
            addFragmentWithTag(mBetGenerator, "F_BET_GEN", GlobalSingleton.activity);
        });
        rootView.findViewById(R.id.btn_2).setBackgroundColor(Color.parseColor("#ffffff"));


    }

    private void startDownload(){
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // The saved user id is appended as the last query parameter.
        String url = "https://api.sportsfeed.example/appApi_client.php?app=GLOBAL4&fn=paramLeagues&daysAfter=183&daysBefore=183&order=true&" + "user_id=" + SharedPrefsHandler.getSavedUserId(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // A fresh list replaces the field, so a second response never appends to the
                    // first, and the adapter never gets a null list.
                    leagues_remote = new ArrayList<>();
                    try {
                        JSONObject mObject = new JSONObject(response);
                        JSONArray jsonLeaguesMatches = mObject.getJSONArray("leagues");

                        Gson gson = new GsonBuilder().create();

                        for(int i = 0; i<jsonLeaguesMatches.length();i++) {
                            JSONObject row = jsonLeaguesMatches.getJSONObject(i);
                            RemoteLeague currLeague = gson.fromJson(row.toString(), RemoteLeague.class);
                            leagues_remote.add(currLeague);
                        }
                        // Sorting compares country_name ignoring case, so "italy" and "Italy"
                        // compare equal. Because Collections.sort is stable, such entries keep the
                        // order the server sent them in.
                        Collections.sort(leagues_remote,
                                (c1, c2) ->c1.country_name.compareToIgnoreCase(c2.country_name));
                    } catch (JSONException e) {
                        // On malformed JSON, the leagues parsed so far stay in the list and the
                        // code still falls through to initInterface. A partial or empty list is
                        // shown along with the toast.
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                    initInterface();
                    hideLoading();
                },
                error -> {
                    // On a network error the adapter is never set, so the list view stays empty.
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                });
        queue.add(stringRequest);
    }

    /**
     * Replaces any adapter already on the list view with a new one over the current
     * leagues_remote.
     */
    private void initInterface(){
        ((ListView)rootView.findViewById(R.id.list)).setAdapter(new RemoteLeagueAdapter(getBaseActivity(),0, 0, leagues_remote));
    }


    @Override
    public void onDestroy(){
        // Posted on every destroy, whether or not a download ran or succeeded.
        EventBus.getDefault().post(new LeagueRefreshEvent());
        super.onDestroy();
    }
}
