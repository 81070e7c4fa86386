/*
 * Holds a named product with its promo text and the price options offered for it.
 */
package com.evvirio.paradigm.helper.backup;

import java.util.Arrays;

public class RemoteProduct {

    public String name;
    public String promo;
    public RemotePrice[] prices;

    @Override
    public String toString() {
        return "RemoteProduct{" +
                "name='" + name + '\'' +
                ", promo='" + promo + '\'' +
                ", prices=" + Arrays.toString(prices) +
                '}';
    }
}
