// Stand-in for Play Billing 3.x (Purchase.getSku() is gone from the versions Maven Central serves).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
