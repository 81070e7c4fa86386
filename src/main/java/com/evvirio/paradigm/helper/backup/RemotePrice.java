/*
 * Holds one price option of a product, with its display text, value, store id and optional Play
 * Billing SKU details.
 */
package com.evvirio.paradigm.helper.backup;

import com.android.billingclient.api.SkuDetails;

public class RemotePrice {
    public String text;
    public String value;
    public String store_id;
    /**
     * Billing library object, printed through its own toString.
     */
    public SkuDetails store_sku_details;

    @Override
    public String toString() {
        return "RemotePrice{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", store_id='" + store_id + '\'' +
                ", store_sku_details=" + store_sku_details +
                '}';
    }
}
