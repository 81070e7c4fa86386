/*
 * Holds a list of tips, empty by default and replaceable through setTips.
 */
package com.evvirio.paradigm.helper.storage;

import java.util.ArrayList;

public class DayTipContainer {
    private ArrayList<Tip> tips=new ArrayList<>();

    public ArrayList<Tip> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tip> tips) {
        this.tips = tips;
    }

    /**
     * Returns null instead of throwing when the list is empty or was set to null.
     */
    public Tip getLastTip(){
        Tip tip = null;
        try {
            tip = getTips().get(getTips().size() - 1);
        }catch (Exception ex){}
        return tip;
    }
}
