// Stand-in for Play Billing 3.x (Purchase.getSku() is gone from the versions Maven Central serves).
// No network: connects at once, prices come from PRICES below, and every purchase fails with
// ITEM_UNAVAILABLE unless a test has called allowNextPurchase() just before.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> PRICES = Map.of(
            "paradigm_noads_30", "$1.99", "paradigm_noads_365", "$9.99",
            "paradigm_vip_7", "$2.99", "paradigm_vip_90", "$14.99");

    private static boolean purchaseAllowed;
    /** The purchase tokens the app has consumed, in order (for tests). */
    public static final List<String> consumed = new ArrayList<>();

    /** Test hook: the next launchBillingFlow, and only that one, ends in a paid purchase. */
    public static void allowNextPurchase() {
        purchaseAllowed = true;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Never calls onBillingServiceDisconnected, which the real Play Billing library calls when its
     * connection to the Play service drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
            if (PRICES.containsKey(sku))
                details.add(new SkuDetails(sku, PRICES.get(sku)));
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = purchaseAllowed;
        purchaseAllowed = false;
        BillingResult result = new BillingResult(paid ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
        List<Purchase> purchases = paid
                ? Collections.singletonList(new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString()))
                : null;
        main.post(() -> listener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        consumed.add(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even when enablePendingPurchases was not called or no listener was set, whereas
         * the real Play Billing build() throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
