/*
 * Decides from the stored transactions whether to download the VIP games or show the no-VIP panel
 * with a reason. With a valid subscription it posts the user token to the VIP games endpoint and
 * fills the list with the returned games; a non-200 reply, an unreadable reply or a network error
 * each put a message in that same panel.
 */
package com.evvirio.paradigm.app.ui.account.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.ui.account.BaseAccountFragment;
import com.evvirio.paradigm.app.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.paradigm.helper.backup.RemoteGameSimple;
import com.evvirio.paradigm.helper.backup.RemoteSimpleGamesAdapter;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP tips for a valid product 41; otherwise says why and offers the buy options.
 */
public class VIPContentFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_content, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buy button opens the buy options over this screen whatever the subscription state.
        rootView.findViewById(R.id.btn_buy).setOnClickListener(v ->
                addFragmentWithTag(new BuyOptionsFragment(), "vip_buy_options", getBaseActivity()));

        // The first valid matching transaction starts the download and skips the no-VIP message;
        // invalid ones are passed over.
        for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(getActivity())) {
            if (transaction.productid == SharedPrefsHandler.REMOTE_PRODUCTID_PROTIPS && transaction.isValid()) {
                startDownload();
                return;
            }
        }
        // Without a subscription the reason depends on login state: one text for logged-in users,
        // another for guests.
        showNoVip(SharedPrefsHandler.isLoggedIn(getActivity())
                ? "Your account has no active VIP Sure Tips subscription."
                : "Log in and get a VIP Sure Tips subscription to see the VIP tips.");
    }

    /**
     * Messages go into the on-screen panel rather than a toast, so the reason stays visible.
     */
    private void showNoVip(String message) {
        ((TextView) rootView.findViewById(R.id.txt_no_vip)).setText(message);
        rootView.findViewById(R.id.no_vip).setVisibility(View.VISIBLE);
    }

    private void startDownload() {
        JSONObject o = new JSONObject();
        try {
            // The request body holds only the token, sent as the form field data.
            o.put("token", SharedPrefsHandler.getRemoteUserToken(getActivity()));
        } catch (Exception e) {
        }
        final String data = o.toString();

        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_URL_VIP_GAMES, response -> {
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                // A user with a valid local transaction can still be refused here, and then the
                // server's message is shown.
                if (json.getInt("status_code") == 200) {
                    Gson gson = new GsonBuilder().create();
                    // Arrays.asList is fixed-size, so the games are copied into an ArrayList for
                    // the adapter.
                    RemoteGameSimple[] games = gson.fromJson(json.getJSONArray("games").toString(), RemoteGameSimple[].class);
                    ((ListView) rootView.findViewById(R.id.list)).setAdapter(
                            new RemoteSimpleGamesAdapter(getActivity(), 0, new ArrayList<>(Arrays.asList(games))));
                } else {
                    showNoVip(json.getString("message"));
                }
            } catch (JSONException e) {
                // Parse failures and network errors show the same generic text in the panel.
                showNoVip("Service temporary unavailable. Please try again Later.");
            }
        }, error -> {
            hideLoading();
            showNoVip("Service temporary unavailable. Please try again Later.");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };
        queue.add(request);
    }
}
