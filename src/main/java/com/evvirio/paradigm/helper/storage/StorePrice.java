/*
 * Plain holder of a store id, display text and an integer value.
 */
package com.evvirio.paradigm.helper.storage;

public class StorePrice {
    public String store_id;
    public String text;
    public int value;
}
