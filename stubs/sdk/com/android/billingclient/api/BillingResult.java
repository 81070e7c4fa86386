// Stand-in for Play Billing 3.x (Purchase.getSku() is gone from the versions Maven Central serves).
package com.android.billingclient.api;

/**
 * Has no getDebugMessage(), unlike Play Billing's BillingResult.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
