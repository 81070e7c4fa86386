// Stand-in for Play Billing 3.x (Purchase.getSku() is gone from the versions Maven Central serves).
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
