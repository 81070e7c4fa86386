/*
 * Lists a generated set of game predictions sorted by kickoff time, with the product of their odds
 * shown above the list. Tapping a row opens that game's details. The adapter's removal callback
 * shortens the list and recomputes the product. The validate button posts the hash and the current
 * games as JSON. If the reply holds tickets, this screen is cleared and the first ticket's games
 * are handed on through a ShowTicketWithGamesEvent. The games field feeds the adapter, the odds
 * total and the request body, so any removal is also reflected in what gets saved.
 */
package com.evvirio.paradigm.app.ui;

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
import com.evvirio.paradigm.app.storage.RemoteTicket;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.app.storage.events.ShowTicketWithGamesEvent;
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

/**
 * Shows a generated ticket's games, lets the user drop games down to a minimum of two, and posts
 * the result to the save endpoint. The caller must set games and hash before the view is created.
 */
public class BetGenResultsFragment extends BaseFragment {
    /**
     * Replaced by a fresh copy each time a game is removed, and read again when the request body
     * is built.
     */
    public ArrayList<RemoteTicketPrediction> games;
    /**
     * Sent unchanged as the "hash" field of the save request.
     */
    public String hash;
    GamesTicketAdapter adapter;
    ListView list;
    TextView total_odd;
    View validate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the BaseFragment rootView field because every later view lookup goes through it.
        return rootView = inflater.inflate(R.layout.fragment_betgen_res, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here, after the view exists, so games and hash must already be set by
        // this point.
        initInterface();

        RelativeLayout adsLayout = rootView.findViewById(R.id.footer_banner);
        if (adsLayout != null) {
            // Any exception while building the footer banner is swallowed, so a banner problem
            // cannot stop the screen from showing.
            try {
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), adsLayout);
            } catch (Exception e) {
            }
        }
    }

    private void initInterface() {
        total_odd = rootView.findViewById(R.id.total_odd);
        validate = rootView.findViewById(R.id.btn_validate);
        list = rootView.findViewById(R.id.list);
        View blank = rootView.findViewById(R.id.blank);
        View total_odd_parent = rootView.findViewById(R.id.total_odd_parent);

        // Null and empty lists both take the blank-state branch, so the sorting, odds and save
        // code below never see a null or empty list.
        boolean empty = games == null || games.size() == 0;

        if (empty) {
            validate.setVisibility(View.INVISIBLE);
            list.setVisibility(View.INVISIBLE);
            total_odd_parent.setVisibility(View.INVISIBLE);
            blank.setVisibility(View.VISIBLE);
        } else {
            // initTotalOdd needs total_odd, found above, and initList sorts games before the
            // adapter reads them.
            initTotalOdd();
            initList();
            initSave();
        }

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
                // position indexes games, which stays aligned with the rows because removals drop
                // the same element from both, in the same order.
                gameFragment.match_id = games.get(position).match_id;
                addFragmentWithTag(gameFragment, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private GamesTicketAdapter createAdapter() {

        // Sorts the caller's list in place, earliest kickoff first. A game with timestamp 100 ends
        // up before one with timestamp 200.
        Collections.sort(games, (o1, o2) -> {
            Long ts_1 = AppUtils.getTSFromDateString(o1.match.match_date, o1.match.match_time);
            Long ts_2 = AppUtils.getTSFromDateString(o2.match.match_date, o2.match.match_time);
            return ts_1.compareTo(ts_2);
        });

        adapter = new GamesTicketAdapter(getActivity(), 0, games);
        // Removal is refused while the ticket holds two or fewer games, so the count never drops
        // below two through this path.
        adapter.setListener(match_id -> {
            if (games.size() <= 2) {
                showToastRelease("Ticket must have 2 games");
                return;
            }
            // The copy keeps the same order as games, so an idx found here also addresses
            // games.get(idx) below.
            ArrayList<RemoteTicketPrediction> newGames = new ArrayList<>();
            newGames.addAll(games);
            int idx = -1;
            for (int i = 0; i < newGames.size(); i++) {
                // match_id is a string on the prediction and an int in the callback, so it is
                // parsed for the comparison. Only the first matching game is taken.
                if (Integer.parseInt(newGames.get(i).match_id) == match_id) {
                    idx = i;
                    break;
                }
            }
            // idx stays -1 when no id matches, and then the list, adapter and total are left
            // unchanged.
            if (idx >= 0) {
                newGames.remove(idx);
                adapter.remove(games.get(idx));
                adapter.notifyDataSetChanged();
                games = newGames;
                // With odds 1.5, 2.0 and 3.0 the total is 9.0. Removing the 3.0 game redraws it as
                // 3.0.
                initTotalOdd();
            }
        });
        return adapter;
    }

    private void initTotalOdd() {
        // Multiplies every odd into a running product that starts at 1. "1.5" and "2.0" give 3.0.
        // This is only reached with a non-empty list.
        float oddAmount = 1;
        for (RemoteTicketPrediction game : games) {
            float odd = Float.parseFloat(game.odd);
            oddAmount = oddAmount * odd;
        }
        total_odd.setText(AppUtils.formatOdd("" + oddAmount));

    }


    private void saveTicket() {
        // Read when the button is tapped, so the id stored at that moment is the one sent.
        String uid = SharedPrefsHandler.getSavedUserId(getActivity());

        // The loading indicator is hidden again on the success, parse-failure and network-error
        // paths.
        showLoading();
        final RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // uid is appended to the query string without encoding.
        StringRequest jReq = new StringRequest(Request.Method.POST, "https://api.ticket-service.example/appApi_client.php?app=GLOBAL4&fn=saveTicket&user_id=" + uid, (s -> {
            hideLoading();
            try {
                JSONObject json = new JSONObject(s);

                Gson gson = new GsonBuilder().create();
                ArrayList<RemoteTicket> tickets = new ArrayList<>();
                // The reply must hold a "tickets" array. If it is missing or malformed, the user
                // is told and nothing navigates.
                JSONArray jsonTickets = json.getJSONArray("tickets");
                for (int i = 0; i < jsonTickets.length(); i++) {
                    JSONObject jsonTicket = jsonTickets.getJSONObject(i);
                    // Each element is turned back into text so Gson can map it onto RemoteTicket.
                    tickets.add(gson.fromJson(jsonTicket.toString(), RemoteTicket.class));
                }

                gotoTicketDetails(tickets);

            } catch (JSONException e) {
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
            hideLoading();
        }), error -> {
            // Volley routes network failures and error status codes here. They show the same
            // message as a malformed reply.
            hideLoading();
            showToastRelease("Service temporary unavailable. Please try again Later.");
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built when Volley asks for it, not when the request object is
                // created.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("hash", hash);
                    JSONArray jsonMatches = new JSONArray();
                    Gson gson = new GsonBuilder().create();
                    for (RemoteTicketPrediction prediction : games) {
                        // Each prediction goes through Gson and is parsed back, so it nests as a
                        // JSON object rather than as a quoted string.
                        JSONObject jsonObj = new JSONObject(gson.toJson(prediction));
                        jsonMatches.put(jsonObj);
                    }
                    jsonObject.put("games", jsonMatches);
                } catch (JSONException e) {
                }
                final String requestBody = jsonObject.toString();
                try {
                    // The UTF-8 bytes match the charset declared in getBodyContentType.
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

        // The send is asynchronous. The listeners above run later, after the network reply.
        queue.add(jReq);
    }

    private void gotoMainScreen() {
        clearFragmentByTag("F_GEN_RES_GAMES");
        clearFragmentByTag("F_BET_GEN");
    }


    private void gotoTicketDetails(ArrayList<RemoteTicket> tickets) {
        try {
            // Only the first returned ticket is shown. An empty array throws before this screen is
            // cleared, so the user stays on it and is told.
            ShowTicketWithGamesEvent evt = new ShowTicketWithGamesEvent(getArrayList(tickets.get(0)));
            clearFragmentByTag("F_GEN_RES_GAMES");
            // The event is posted only after this screen has been cleared.
            EventBus.getDefault().post(evt);
        } catch (Exception ex) {
            showToastRelease("Service temporary unavailable. Please try again Later.");
        }
    }

    /**
     * Copies the ticket's games into a new ArrayList, which is the list type the event is built
     * from.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket ticket) {
        ArrayList<RemoteTicketPrediction> predictions = new ArrayList<>();
        for (RemoteTicketPrediction prediction : ticket.games) {
            predictions.add(prediction);
        }
        return predictions;
    }

}
