/*
 * Settings for one banner item: percent, content, type, action, an app list with its own percent,
 * and a ratio.
 */
package com.evvirio.paradigm.helper.helpers.smartbanners.storage;

public class SmartBannerItemSettings {
    public int percent;
    public String content;
    public String type;
    public String action;
    public int percent_apps;
    public String apps[];
    public float ratio;
}
