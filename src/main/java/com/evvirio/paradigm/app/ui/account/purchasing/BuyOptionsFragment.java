/*
 * Shows two purchasable products, loads their definitions from a remote purchase API, prices them
 * through Google Play Billing, and reports each completed store purchase back to the same API.
 * Control runs from onActivityCreated through startDownload, fillPromos,
 * startGooglePricesDownload, queryProducts and putProductsInInterface, which builds the price
 * rows. A row click launches the billing flow, whose result comes back through onPurchasesUpdated
 * and handlePurchase to buyProductRemote. The fields no_ads, pro_tips and mBillingClient are
 * shared along this chain, so a purchase can only be handled after both the server download and
 * the billing setup have run.
 */
package com.evvirio.paradigm.app.ui.account.purchasing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.ui.TextFragment;
import com.evvirio.paradigm.app.ui.account.BaseAccountFragment;
import com.evvirio.paradigm.app.ui.account.LoginSignupFragment;
import com.evvirio.paradigm.app.ui.account.events.MenuRefreshEvent;
import com.evvirio.paradigm.helper.PurchaseChecker;
import com.evvirio.paradigm.helper.backup.RemotePrice;
import com.evvirio.paradigm.helper.backup.RemoteProduct;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so that the billing client built in
 * startGooglePricesDownload delivers purchase results to onPurchasesUpdated on this fragment.
 */
public class BuyOptionsFragment extends BaseAccountFragment implements PurchasesUpdatedListener {
    /**
     * Set only in startDownload's success branch; handlePurchase reads them to map a store SKU
     * back to product id 40 or 41.
     */
    RemoteProduct no_ads, pro_tips;
    /**
     * Null until startGooglePricesDownload runs, so buyProduct and handlePurchase depend on that
     * step having completed.
     */
    private BillingClient mBillingClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; rootView is the inherited field that every
        // other method searches for its views.
        rootView = inflater.inflate(R.layout.fragment_vip_buy, container, false);
        return rootView;
    }

    /**
     * Checks if Google Play Services is available
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        // Returns true only for ConnectionResult.SUCCESS; any other status code yields false.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);

        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Billing depends on Play Services, so when they are absent the purchase sections are
        // hidden instead of fetching products.
        if (isGooglePlayServicesAvailable(GlobalSingleton.activity)) {
            startDownload();
        } else {
            showNoBuy();
        }
    }

    /**
     * Reveals the no_buy message and hides both product containers; it is also used when billing
     * setup does not return OK.
     */
    public void showNoBuy() {
        rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);


    }

    private void startDownload() {
        showLoading();
        // The body is a JSON object with a single "function" key, serialized and sent as one form
        // field named data by getParams below.
        JSONObject params = new JSONObject();
        try {
            params.put("function", "get_purchase_products");
        } catch (Exception e) {
        }

        final String data = params.toString();
        showLoading();


        // Same endpoint as buyProductRemote; the "function" value selects which operation the
        // server performs.
        String URL = "http://www.vendor-host.example/clients/apex/apps/paradigm/purchase_api_v1.php";


        RequestQueue queue = GlobalSingleton.getRequestQueue(GlobalSingleton.activity);

        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {

                    hideLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A response without status_code produces no toast and no UI change apart
                        // from hiding the loading indicator.
                        if (jsonObject.has("status_code")) {
                            int status_code = jsonObject.getInt("status_code");

                            if (status_code == 200) {
                                Gson gson = new GsonBuilder().create();

                                // Both products are read from the "response" object under keys
                                // "40" and "41". A missing key throws JSONException, which the
                                // catch below turns into the generic unavailable toast.
                                no_ads = gson.fromJson(jsonObject.getJSONObject("response").getJSONObject("40").toString(), RemoteProduct.class);
                                pro_tips = gson.fromJson(jsonObject.getJSONObject("response").getJSONObject("41").toString(), RemoteProduct.class);
                                // Promos are filled before prices are fetched, so promo texts are
                                // set even if billing setup fails afterwards.
                                fillPromos();
                                startGooglePricesDownload(no_ads, pro_tips);
                            } else {
                                String message = jsonObject.getString("message");

                                Toast.makeText(GlobalSingleton.activity, message, Toast.LENGTH_LONG).show();

                            }
                        }
                    } catch (JSONException jsonException) {
                        Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }

                    hideLoading();
                },
                error -> {
                    hideLoading();

                    Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("data", data);
                return postParams;
            }

        };


        queue.add(postRequest);
    }

    /**
     * For each product, a non-empty promo string is shown in its text view, while a null or empty
     * promo hides the view; for example, promo "" sets promo_1 to GONE.
     */
    private void fillPromos() {
        TextView promo_1 = rootView.findViewById(R.id.promo_1);
        TextView promo_2 = rootView.findViewById(R.id.promo_2);

        if (no_ads.promo != null) {
            if (no_ads.promo.length() != 0) {
                promo_1.setText(no_ads.promo);
            } else {
                promo_1.setVisibility(View.GONE);
            }

        } else {
            promo_1.setVisibility(View.GONE);
        }

        if (pro_tips.promo != null) {
            if (pro_tips.promo.length() != 0) {
                promo_2.setText(pro_tips.promo);
            } else {
                promo_2.setVisibility(View.GONE);
            }

        } else {
            promo_2.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title, wires the info button to open a TextFragment, then rebuilds the price rows;
     * removeAllViews keeps repeated calls from duplicating rows.
     */
    private void initProTipsInterface(RemoteProduct remoteProduct) {
        ((TextView) rootView.findViewById(R.id.title_2)).setText(remoteProduct.name);

        rootView.findViewById(R.id.info_2).setOnClickListener(v -> {
            TextFragment textFragment = new TextFragment();
            textFragment.url = "https://www.vendor-host.example/clients/apex/apps/paradigm/info_2.html";
            textFragment.title = "VIP SURE Tips Info";
            addFragmentWithTag(textFragment, "2_TX", getBaseActivity());
        });

        LinearLayout parent = rootView.findViewById(R.id.parent_2);

        parent.removeAllViews();

        // One row per RemotePrice in the server's order. store_sku_details comes from
        // putProductsInInterface; if it is null, getPrice throws and the caller's try/catch stops
        // the loop, so only the rows added before it remain.
        for (RemotePrice remotePrice : remoteProduct.prices) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price_2, parent, false);

            TextView text = v.findViewById(R.id.txt_1);
            TextView price = v.findViewById(R.id.txt_2);
            text.setText(remotePrice.text);
            price.setText(remotePrice.store_sku_details.getPrice());
            // Purchases require a logged-in remote account because buyProductRemote later sends
            // the stored user token; otherwise the login prompt is shown.
            v.setOnClickListener(v1 -> {
                if (SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)) {
                    buyProduct(41, remotePrice);
                } else {
                    showLoginPopup();
                }
            });


            parent.addView(v);
        }
    }

    /**
     * Same structure as initProTipsInterface, but for product 40, using the parent_1 container and
     * the cell_product_price row layout.
     */
    private void initNoAdsInterface(RemoteProduct remoteProduct) {
        ((TextView) rootView.findViewById(R.id.title_1)).setText(remoteProduct.name);

        rootView.findViewById(R.id.info_1).setOnClickListener(v -> {
            TextFragment textFragment = new TextFragment();
            textFragment.url = "http://www.vendor-host.example/clients/apex/apps/paradigm/info_1.html";
            textFragment.title = "Remove Ads Info";
            addFragmentWithTag(textFragment, "1_TX", getBaseActivity());
        });
        LinearLayout parent = rootView.findViewById(R.id.parent_1);

        parent.removeAllViews();

        for (RemotePrice remotePrice : remoteProduct.prices) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price, parent, false);

            TextView text = v.findViewById(R.id.txt_1);
            TextView price = v.findViewById(R.id.txt_2);
            text.setText(remotePrice.text);
            price.setText(remotePrice.store_sku_details.getPrice());
            v.setOnClickListener(v1 -> {
                if (SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)) {
                    buyProduct(40, remotePrice);
                } else {
                    showLoginPopup();
                }
            });


            parent.addView(v);
        }

    }

    /**
     * Builds a custom login prompt with a transparent window background; btn_submit opens
     * LoginSignupFragment and closes the dialog. Any exception during inflation or window access
     * is swallowed, so the prompt simply does not appear.
     */
    private void showLoginPopup() {
        try {
            LayoutInflater inflater = LayoutInflater.from(GlobalSingleton.activity);
            View view = inflater.inflate(R.layout.z_sy_login_vip_popup_b, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSingleton.activity);
            builder.setView(view);

            final Dialog dialog = builder.create();
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            view.findViewById(R.id.btn_later).setOnClickListener(v -> dialog.cancel());
            view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                redirectToLogin();
                dialog.cancel();
            });
            dialog.show();

        } catch (Exception e) {
        }


    }

    private void redirectToLogin() {
        addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN", getBaseActivity());
    }

    /**
     * Only opens Google Play's purchase UI for the chosen SkuDetails; the outcome arrives
     * asynchronously in onPurchasesUpdated, which decides the product id from the SKU.
     */
    private void buyProduct(int productId, RemotePrice remotePrice) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(remotePrice.store_sku_details)
                .build();
        mBillingClient.launchBillingFlow(getBaseActivity(), flowParams);
    }

    /**
     * Reports a completed store purchase to the server with function "add", the user token,
     * remotePrice.value as no_days, a generated receipt_hash and the product id.
     */
    private void buyProductRemote(int productId, RemotePrice remotePrice) {
        showLoading();

        Random r = new Random();
        // The hash is "ai4_" plus the absolute value of two ints in 0–999 added to the product of
        // two floats in [0,1). For example, 12 + 500 + 0.25 * 0.5 = 512.125 gives "ai4_512.125".
        String receipt_hash = "ai4_" + Math.abs(r.nextInt(1000) + r.nextInt(1000) + r.nextFloat() * r.nextFloat());

        JSONObject params = new JSONObject();
        try {
            params.put("function", "add");
            params.put("token", SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity));
            params.put("no_days", remotePrice.value);
            params.put("receipt_hash", receipt_hash);
            params.put("product_id", productId);
        } catch (Exception e) {
        }
        // Records the transaction through PurchaseChecker with the same token, value and hash
        // before the request is sent, so the entry exists even if the request fails.
        PurchaseChecker.addTransaction(SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity), productId + "", remotePrice.value, receipt_hash, GlobalSingleton.activity);

        final String data = params.toString();
        showLoading();


        String URL = "http://www.vendor-host.example/clients/apex/apps/paradigm/purchase_api_v1.php";


        RequestQueue queue = GlobalSingleton.getRequestQueue(GlobalSingleton.activity);

        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {

                    hideLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.has("status_code")) {
                            int status_code = jsonObject.getInt("status_code");

                            if (status_code == 200) {
                                // On success the server returns the updated user; its id,
                                // username, token and the transactions array (as JSON text)
                                // replace the stored credentials.
                                String id = jsonObject.getJSONObject("user").getString("id");
                                String username = jsonObject.getJSONObject("user").getString("username");
                                String token = jsonObject.getJSONObject("user").getString("token");
                                String transactions = jsonObject.getJSONObject("user").getJSONArray("transactions").toString();

                                SharedPrefsHandler.saveRemoteUserCredentials(GlobalSingleton.activity, id, username, token, transactions);

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(GlobalSingleton.activity);
                                builder1.setMessage("Thank you for your purchase")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialogInterface, i) -> {
                                        });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                                // Lets EventBus subscribers to MenuRefreshEvent update themselves
                                // after the stored credentials have changed.
                                EventBus.getDefault().post(new MenuRefreshEvent());
                            } else {
                                String message = jsonObject.getString("message");

                                Toast.makeText(GlobalSingleton.activity, message, Toast.LENGTH_LONG).show();

                            }
                        }
                    } catch (JSONException jsonException) {

                        Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }

                    hideLoading();
                },
                error -> {
                    hideLoading();

                    Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("data", data);
                return postParams;
            }

        };


        queue.add(postRequest);
    }

    /**
     * Creates the billing client with this fragment as the purchase listener; the Billing library
     * requires enablePendingPurchases to be called before build.
     */
    private void startGooglePricesDownload(RemoteProduct noAds, RemoteProduct proTips) {
        mBillingClient = BillingClient.newBuilder(getBaseActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A successful setup moves on to querying prices; any other response code hides
                // the purchase sections.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts(noAds, proTips);
                } else {
                    hideLoading();
                    showNoBuy();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Collects the store_id of every price of both products into one list and queries them as
     * in-app SKUs in a single asynchronous call.
     */
    private void queryProducts(RemoteProduct noAds, RemoteProduct proTips) {

        List<String> skuList = new ArrayList<>();
        for (RemotePrice remotePrice : noAds.prices) {
            skuList.add(remotePrice.store_id);
        }
        for (RemotePrice remotePrice : proTips.prices) {
            skuList.add(remotePrice.store_id);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // The loading indicator is hidden here, on the billing callback, because the
                    // server callback finished earlier.
                    hideLoading();

                    // skuDetailsList may be null when the query fails; putProductsInInterface
                    // handles that case.
                    putProductsInInterface(skuDetailsList, noAds, proTips);
                });

    }

    /**
     * A null list shows a toast and returns without building rows. Otherwise each RemotePrice gets
     * the SkuDetails whose SKU matches its store_id, ignoring case, and the last match in the list
     * wins.
     */
    private void putProductsInInterface(List<SkuDetails> googleProductPrices, RemoteProduct noAds, RemoteProduct proTips) {
        if (googleProductPrices == null) {
            showToastRelease("Please try again later.");
            return;
        }

        for (RemotePrice remotePrice : noAds.prices) {
            for (int i = 0; i < googleProductPrices.size(); i++) {
                SkuDetails googleProductDetails = googleProductPrices.get(i);

                if (googleProductDetails.getSku().equalsIgnoreCase(remotePrice.store_id)) {
                    remotePrice.store_sku_details = googleProductDetails;
                }
            }
        }

        for (RemotePrice remotePrice : proTips.prices) {
            for (int i = 0; i < googleProductPrices.size(); i++) {
                SkuDetails googleProductDetails = googleProductPrices.get(i);

                if (googleProductDetails.getSku().equalsIgnoreCase(remotePrice.store_id)) {
                    remotePrice.store_sku_details = googleProductDetails;
                }
            }
        }

        // Each section is built in its own try block, so an exception in the first section does
        // not prevent the second from being built.
        try {
            initNoAdsInterface(noAds);
        } catch (Exception e) {

        }
        try {
            initProTipsInterface(proTips);
        } catch (Exception e) {

        }

    }

    /**
     * OK with a non-null list handles each purchase, and USER_CANCELED shows a cancel toast. Every
     * other case, including OK with a null list, shows the generic unavailable toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(GlobalSingleton.activity, "Purchase cancelled", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(GlobalSingleton.activity, "Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();

        }
    }

    private void handlePurchase(Purchase purchase) {
        // The consume callback is empty, so the consume result is not checked before the purchase
        // is reported to the server.
        ConsumeResponseListener listener = (billingResult1, s) -> {

        };

        // Consuming the purchase token lets the same in-app SKU be bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mBillingClient.consumeAsync(consumeParams, listener);

        String sku = purchase.getSku();

        // The SKU is matched first against no_ads and then against pro_tips, and the first match
        // reports the purchase with 40 or 41. A SKU that matches neither product is consumed but
        // not reported.
        for (RemotePrice remotePrice : no_ads.prices) {
            if (sku.equalsIgnoreCase(remotePrice.store_id)) {
                buyProductRemote(40, remotePrice);
                return;
            }
        }

        for (RemotePrice remotePrice : pro_tips.prices) {
            if (sku.equalsIgnoreCase(remotePrice.store_id)) {
                buyProductRemote(41, remotePrice);
                return;
            }
        }
    }
}
