/*
 * Shows a ticket's games with their statuses, along with their combined odds, an info popup and a
 * save button. As on the results screen, games is sorted by kickoff. The adapter's removal
 * callback keeps at least two games and refreshes the total. The save button posts the hash and
 * the current games as JSON. On a reply that parses as JSON, the user sees a confirmation, and
 * this screen and the generator screens are cleared by tag. When showRouting is set, a footer
 * offers a home action that posts HideBetGenEvent and a new-ticket action that pops the back
 * stack.
 */
package com.evvirio.paradigm.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.app.storage.events.HideBetGenEvent;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGenTicketDetailsFragment extends BaseFragment {


    GamesTicketAdapter adapter;
    ListView list;
    TextView total_odd;
    /**
     * Must be set before the view is created; the routing footer is shown and wired only when it
     * is true.
     */
    public boolean showRouting = false;
    /**
     * Sorted in place when the adapter is built, and replaced by a copy after each removal.
     * getBody reads whichever list is current.
     */
    public ArrayList<RemoteTicketPrediction> games;
    public String hash;
    View validate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_betgen_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface();

        RelativeLayout adsLayout = rootView.findViewById(R.id.footer_banner);
        if (adsLayout != null) {
            try {
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), adsLayout);
            } catch (Exception e) {
            }
        }
    }

    private void initInterface() {
        // A null list leaves every view unwired. An empty list gets past this check and shows a
        // total of 1.
        if (games == null) return;

        total_odd = rootView.findViewById(R.id.total_odd);
        validate = rootView.findViewById(R.id.btn_validate);
        list = rootView.findViewById(R.id.list);

        // total_odd and list must be found first, because these calls use them.
        initTotalOdd();
        initList();
        initInfoTxt();
        initSave();

        if (showRouting) {
            rootView.findViewById(R.id.footer_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.home_routing).setOnClickListener(view -> {
                // Home leaves the flow by posting an event rather than by clearing fragment tags.
                EventBus.getDefault().post(new HideBetGenEvent());
            });
            rootView.findViewById(R.id.new_routing).setOnClickListener(view -> {
                // Pops only the top back stack entry, and does so immediately.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            });
        }
    }

    private void initInfoTxt() {

        rootView.findViewById(R.id.info_btn).setOnClickListener(view -> {
            // Any failure while building or showing the popup is swallowed, so the tap then shows
            // nothing.
            try {
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_tickets, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setView(dialogView);
                final Dialog theDialog = dialog.create();
                // Cancelable lets the back key close the dialog as well as the later button.
                theDialog.setCancelable(true);
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                theDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogView.findViewById(R.id.btn_later).setOnClickListener(view1 -> {
                    theDialog.cancel();
                });
                theDialog.show();
            } catch (Exception ex) {
            }
        });
    }

    private void initSave() {
        rootView.findViewById(R.id.btn_validate).setOnClickListener(view -> saveTicket());
    }

    private void initList() {
        adapter = createAdapter();

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GameDetailsFragment gameFragment = new GameDetailsFragment();
                gameFragment.match_id = games.get(position).match_id;
                // This tag differs from the results screen's, so each screen's game details are
                // tracked separately.
                addFragmentWithTag(gameFragment, "F_TICKET_1_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private GamesTicketAdapter createAdapter() {
        for (RemoteTicketPrediction prediction : games) {
            // fillData runs on each match before the sort, whose comparator reads match_date and
            // match_time.
            prediction.match.fillData();
        }
        Collections.sort(games, (o1, o2) -> {
            Long ts_1 = AppUtils.getTSFromDateString(o1.match.match_date, o1.match.match_time);
            Long ts_2 = AppUtils.getTSFromDateString(o2.match.match_date, o2.match.match_time);
            return ts_1.compareTo(ts_2);
        });

        adapter = new GamesTicketAdapter(getActivity(), 0, games);
        // Status display is turned on here, unlike on the results screen.
        adapter.setShowStatuses(true);
        adapter.setListener(match_id -> {
            // A game can be removed only while more than two remain, so at least two always
            // stay.
            if (games.size() <= 2) {
                showToastRelease("Ticket must have 2 games");
                return;
            }
            // Searching a same-order copy lets idx also address games.get(idx) when the adapter
            // removes the item.
            ArrayList<RemoteTicketPrediction> newGames = new ArrayList<>();
            newGames.addAll(games);
            int idx = -1;
            for (int i = 0; i < newGames.size(); i++) {
                if (Integer.parseInt(newGames.get(i).match_id) == match_id) {
                    idx = i;
                    break;
                }
            }
            // When no id matches, nothing changes.
            if (idx >= 0) {
                newGames.remove(idx);
                adapter.remove(games.get(idx));
                adapter.notifyDataSetChanged();
                games = newGames;
                // For example, odds 2.0, 1.5 and 1.2 total 3.6, and dropping the 1.2 game shows
                // 3.0.
                initTotalOdd();
            }
        });
        return adapter;
    }

    private void initTotalOdd() {
        float oddAmount = 1;
        // The product starts at 1. "2.0" and "1.5" give 3.0. A non-numeric odd string throws
        // NumberFormatException.
        for (RemoteTicketPrediction game : games) {
            float odd = Float.parseFloat(game.odd);
            oddAmount = oddAmount * odd;
        }
        total_odd.setText(AppUtils.formatOdd("" + oddAmount));

    }


    private void saveTicket() {
        // Read at tap time and placed in the query string.
        String uid = SharedPrefsHandler.getSavedUserId(getActivity());

        showLoading();
        final RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest jReq = new StringRequest(Request.Method.POST, "https://api.ticket-service.example/appApi_client.php?app=GLOBAL4&fn=saveTicket&user_id=" + uid, (s -> {
            hideLoading();
            try {
                // only checks that the response is valid JSON
                JSONObject json = new JSONObject(s);
                showToastRelease("Ticket saved!");
                // Clears this screen and the bet generator fragments so the user leaves the flow.
                gotoMainScreen();
            } catch (JSONException e) {
            }
            // Reached after success and after a parse failure alike. A non-JSON reply ends here
            // with no message, and the screen stays open.
            hideLoading();
        }), error -> {
            // Network failures and error status codes end here.
            hideLoading();
            showToastRelease("Service temporary unavailable. Please try again Later.");
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Built when Volley asks for the body, so it reflects any removals made before
                // sending.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("hash", hash);
                    JSONArray jsonMatches = new JSONArray();
                    Gson gson = new GsonBuilder().create();
                    for (RemoteTicketPrediction prediction : games) {
                        // Gson output is parsed back so each game nests as an object.
                        JSONObject jsonObj = new JSONObject(gson.toJson(prediction));
                        jsonMatches.put(jsonObj);
                    }
                    jsonObject.put("games", jsonMatches);
                } catch (JSONException e) {
                }
                final String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };

        queue.add(jReq);
    }

    private void gotoMainScreen() {
        // F_GEN_RES_GAMES is also the tag the results screen clears for itself before handing off.
        clearFragmentByTag("F_TICKET_GAMES_DETAILS");
        clearFragmentByTag("F_GEN_RES_GAMES");
        clearFragmentByTag("F_BET_GEN");
    }
}
