/*
 * Pads numbers below 10 to two digits, e.g. 7 gives "07".
 */
package com.evvirio.paradigm.helper.helpers;

public class TextUtils {
    public static String intToDate(int date){
        if (date >= 10) {
            return date + "";
        } else {
            return "0" + date;
        }
    }
}
