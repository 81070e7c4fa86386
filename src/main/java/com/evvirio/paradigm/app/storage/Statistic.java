/*
 * One statistic line: its type with the home and away values as strings.
 */
package com.evvirio.paradigm.app.storage;

public class Statistic {
    public String type;
    public String home;
    public String away;
}
