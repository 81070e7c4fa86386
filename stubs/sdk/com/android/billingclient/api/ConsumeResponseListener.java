// Stand-in for Play Billing 3.x (Purchase.getSku() is gone from the versions Maven Central serves).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
