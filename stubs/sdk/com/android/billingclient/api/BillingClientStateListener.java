// Stand-in for Play Billing 3.x (Purchase.getSku() is gone from the versions Maven Central serves).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
