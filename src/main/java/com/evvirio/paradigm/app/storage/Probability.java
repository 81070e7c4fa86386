/*
 * Holds one game's probability values as strings, one field per market, filled from JSON by field
 * name.
 */
package com.evvirio.paradigm.app.storage;

public class Probability {
    public String prob_HW;
    public String prob_D;
    public String prob_AW;
    public String prob_HW_D;
    public String prob_AW_D;
    public String prob_HW_AW;
    public String prob_O;
    public String prob_U;
    public String prob_bts;
    public String prob_ots;
}
