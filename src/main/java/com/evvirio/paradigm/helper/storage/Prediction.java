/*
 * Holds two public string fields, p and c, filled by the constructor.
 */
package com.evvirio.paradigm.helper.storage;

public class Prediction {
    public String p;
    public String c;

    public Prediction(String p, String c) {
        this.p = p;
        this.c = c;
    }
}
