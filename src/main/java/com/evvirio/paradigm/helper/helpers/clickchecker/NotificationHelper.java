/*
 * Builds a zero-padded wall-clock time suffix and exposes a debug-message entry point that the
 * click-check job calls when it runs and when it stops.
 */
package com.evvirio.paradigm.helper.helpers.clickchecker;

import android.content.Context;

import java.util.Calendar;

public class NotificationHelper {


    private static String getTimeFormatted(){
        Long tsLong = System.currentTimeMillis();
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(tsLong);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // Each field is padded to two digits, so 9:05:03 becomes " | 09:05:03"; HOUR_OF_DAY gives
        // 0–23 in the device's default time zone.
        String hourAdded = hour < 10 ? "0"+hour : ""+hour;
        hourAdded+=":";
        hourAdded+= (min < 10 ? "0"+min : min+"");
        hourAdded+=":";
        hourAdded+= (sec < 10 ? "0"+sec : sec+"");

        return " | " + hourAdded;
    }

    public static void postLocalNotificationDebug(String text, Context context){
    }
}
