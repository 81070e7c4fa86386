/*
 * Layout record for one banner: an id, four margins that default to zero, and a list of item
 * settings that stays null until it is set.
 */
package com.evvirio.paradigm.helper.helpers.smartbanners.storage;

import java.util.List;

public class SmartBannerData {
    public int id;
    public int margin_top = 0;
    public int margin_left = 0;
    public int margin_right = 0;
    public int margin_bottom = 0;
    public List<SmartBannerItemSettings> content = null;
}
