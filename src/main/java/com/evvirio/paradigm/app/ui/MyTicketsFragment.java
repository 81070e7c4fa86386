/*
 * Downloads the user's saved tickets with one Volley GET, maps each JSON ticket onto RemoteTicket
 * with Gson and lists them. The list shows each ticket's earliest match date and time. Deleting a
 * ticket can first ask for confirmation through a popup, which the user can switch off for good
 * through a stored flag. Tapping a ticket opens its predictions in a details screen.
 */
package com.evvirio.paradigm.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteTicket;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen_my_tickets, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The download starts before the banner is built, so a banner failure cannot hold up the
        // list.
        startDownload();

        {
            // footer smart banner
            RelativeLayout footerBannerHolder = rootView.findViewById(R.id.footer_banner);

            // The banner is built only if the layout has a footer holder. Any exception while
            // building it is caught and ignored.
            if (footerBannerHolder != null) {
                try {
                    SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                            GlobalSingleton.getInstance().smartBannersMap.get(12),
                            footerBannerHolder);
                } catch (Exception exception) {}
            }
        }

    }

    private void startDownload() {

        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());

        // The request goes through the shared Volley queue, with the user id from
        // SharedPrefsHandler appended to the query string as returned. Volley delivers both
        // listeners on the main thread, so they can touch views.
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.matchdata.example/clients/apex/apps/paradigm/appApi_client.php?app=GLOBAL4&fn=getTickets&user_id="+SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity()), response -> {

            // The loading indicator is hidden on both success and error.
            hideLoading();

            try {

                JSONObject obj = new JSONObject(response);

                Gson gson = new GsonBuilder().create();

                ArrayList<RemoteTicket> tickets = new ArrayList<>();

                JSONArray arr = obj.getJSONArray("tickets");
                for(int k=0; k<arr.length(); k++){

                    // Each array element is turned back into a string and mapped by Gson onto
                    // RemoteTicket.
                    RemoteTicket remoteTicket = gson.fromJson(arr.getJSONObject(k).toString(), RemoteTicket.class);
                    tickets.add(remoteTicket);
                }

                // The list is built only after the whole response has parsed; a parse error leaves
                // the screen without a list and tells the user.
                initInterface(tickets);


            } catch (JSONException e) {
                // Only JSON errors reach this toast. A network error goes to the error listener
                // below, which hides the loading indicator and shows nothing else.
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
        }, error -> {

            hideLoading();

        });

        queue.add(request);
    }

    private void initInterface(ArrayList<RemoteTicket> tickets) {

        // each ticket shows the date and time of its earliest match
        for(RemoteTicket ticket:tickets){

            // Starts from the first game, so every ticket needs at least one game. The loop below
            // then keeps whichever game starts earliest.
            ticket.f_match_time = ticket.games[0].match.match_time;
            ticket.f_match_date = ticket.games[0].match.match_date;

            long ticket_time = AppUtils.getTSFromDateString(ticket.f_match_date, ticket.f_match_time);

            for(RemoteTicketPrediction game:ticket.games){

                long cur_game_time = AppUtils.getTSFromDateString(game.match.match_date, game.match.match_time);
                // Strictly earlier games win, so on a tie the first listed keeps its place. Games
                // at 18:00 and 15:00 on the same day leave the ticket showing 15:00.
                if(cur_game_time<ticket_time){

                    ticket_time = cur_game_time;
                    ticket.f_match_time = game.match.match_time;
                    ticket.f_match_date = game.match.match_date;
                }
            }
        }

        ListView list = rootView.findViewById(R.id.list);

        TicketsAdapter adapter = new TicketsAdapter(GlobalSingleton.activity, 0, tickets);
        adapter.setDeleteListener(ticket -> {

            // show_delete_ticket is false by default, which shows the popup. Once it is true,
            // deletes go through without asking.
            SharedPreferences settings = GlobalSingleton.activity.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);

            if(!settings.getBoolean("show_delete_ticket", false)) {

                try {

                    // The popup uses a transparent window background so its layout draws its own
                    // shape.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.z_sy_detele_ticket_popup, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view);

                    Dialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    view.findViewById(R.id.btn_later).setOnClickListener((e) -> {

                        // Later closes the popup and leaves the ticket in place.
                        dialog.cancel();
                    });

                    view.findViewById(R.id.btn_submit).setOnClickListener((e) -> {

                        CheckBox dont_ask_again = view.findViewById(R.id.check_again);

                        // Confirming removes the ticket from the list and starts the stored
                        // delete. A ticked box also stores the flag, so later deletes skip this
                        // popup.
                        adapter.delete(ticket);

                        if (dont_ask_again.isChecked()) settings.edit().putBoolean("show_delete_ticket", true).apply();



                        GlobalSingleton.deleteTicketAsync(ticket);

                        dialog.cancel();
                    });

                    dialog.show();

                } catch (Exception ex){}

            } else {

                // With the flag set, the stored delete and the list removal run immediately.
                GlobalSingleton.deleteTicketAsync(ticket);
                adapter.delete(ticket);
            }

        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BetGenTicketDetailsFragment fragment = new BetGenTicketDetailsFragment();
                fragment.hash = null;
                // The details screen gets a copy of the ticket's predictions and a null hash.
                fragment.games = getArrayList(tickets.get(position));
                addFragmentWithTag(fragment, "F_TICKET_GAMES_DETAILS", getBaseActivity());
            }
        });
    }

    /**
     * Copies the ticket's predictions array into a new list, keeping their order.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket ticket){

        ArrayList<RemoteTicketPrediction> result = new ArrayList<>();

        for(RemoteTicketPrediction prediction:ticket.games){

            result.add(prediction);
        }

        return result;
    }

}
