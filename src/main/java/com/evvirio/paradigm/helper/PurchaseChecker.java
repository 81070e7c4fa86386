/*
 * Stores purchases in preferences as a JSON array and reports them to the VIP endpoint.
 * addTransaction only queues; checkAllTransactions sends one POST per queued purchase, drops each
 * one the server accepts and saves the user's transactions from that reply, then calls
 * didFinishChecking once every reply or error is in.
 */
package com.evvirio.paradigm.helper;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every purchase as pending until purchase_api_v1.php has answered its "add" with status
 * 200, so a purchase whose first report failed is sent again on a later check.
 */
public class PurchaseChecker {
    /**
     * Preferences key of the queued purchases, kept as a Gson JSON array.
     */
    private static final String KEY_PENDING = "key_pending_transactions_8743";

    public interface PHResponse {
        void didStartChecking();

        void didFinishChecking();
    }

    /**
     * Gson writes these fields under their own names, so they form the request JSON; function
     * keeps its default "add".
     */
    private static class Transaction {
        String function = "add";
        String token;
        int product_id;
        String no_days;
        String receipt_hash;
    }

    /**
     * Only queues, nothing is sent here; productId must be numeric or parseInt throws before
     * anything is stored, and a repeated purchase is queued again.
     */
    public static void addTransaction(String token, String productId, String value, String receiptHash, Context context) {
        Transaction transaction = new Transaction();
        transaction.token = token;
        transaction.product_id = Integer.parseInt(productId);
        transaction.no_days = value;
        transaction.receipt_hash = receiptHash;
        ArrayList<Transaction> pending = getPending(context);
        pending.add(transaction);
        savePending(pending, context);
    }

    public static void checkAllTransactions(Activity activity, PHResponse listener) {
        // didStartChecking always comes first, and didFinishChecking follows even when nothing is
        // queued.
        listener.didStartChecking();
        ArrayList<Transaction> pending = getPending(activity);
        if (pending.isEmpty()) {
            listener.didFinishChecking();
            return;
        }
        // A one-element array lets the callbacks decrement a shared counter; with three queued
        // purchases, the third reply of any kind brings it to 0 and fires didFinishChecking once.
        int[] left = {pending.size()};
        Gson gson = new GsonBuilder().create();
        RequestQueue queue = GlobalSingleton.getRequestQueue(activity);
        for (Transaction transaction : pending) {
            // Serialised before queuing, so each request's getParams sends that purchase's own
            // JSON.
            final String data = gson.toJson(transaction);
            queue.add(new StringRequest(Request.Method.POST, Constants.API_URL_VIP, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status_code") == 200) {
                        // Removes by receipt hash from freshly read storage, so purchases queued
                        // meanwhile survive; a non-200 or unreadable reply leaves the purchase
                        // queued for the next check.
                        removePending(transaction.receipt_hash, activity);
                        SharedPrefsHandler.saveUserTransactions(activity, json.getJSONObject("user").getJSONArray("transactions").toString());
                    }
                } catch (JSONException ignored) {
                }
                if (--left[0] == 0) listener.didFinishChecking();
            }, error -> {
                if (--left[0] == 0) listener.didFinishChecking();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", data);
                    return params;
                }
            });
        }
    }

    private static ArrayList<Transaction> getPending(Context context) {
        // With nothing stored the default "[]" yields an empty list.
        String json = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PENDING, "[]");
        // Copied into an ArrayList so callers can add to it; Arrays.asList alone is fixed-size.
        return new ArrayList<>(Arrays.asList(new GsonBuilder().create().fromJson(json, Transaction[].class)));
    }

    private static void savePending(ArrayList<Transaction> pending, Context context) {
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_PENDING, new GsonBuilder().create().toJson(pending)).apply();
    }

    /**
     * Keeps each entry whose hash differs, so all entries with that hash go at once.
     */
    private static void removePending(String receiptHash, Context context) {
        ArrayList<Transaction> rest = new ArrayList<>();
        for (Transaction transaction : getPending(context)) {
            if (!transaction.receipt_hash.equals(receiptHash)) rest.add(transaction);
        }
        savePending(rest, context);
    }
}
