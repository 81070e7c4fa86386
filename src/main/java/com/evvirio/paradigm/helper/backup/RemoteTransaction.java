/*
 * Holds a purchased product id with its end time, and tells whether that end time has not passed
 * yet.
 */
package com.evvirio.paradigm.helper.backup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteTransaction {

    public int productid;
    public String time_end;

    public boolean isValid(){
        // Drops any fraction after '.', then compares text in the same fixed-width format, so it
        // sorts by time; an end equal to now still counts.
        String end = time_end.split("\\.")[0];
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return end.compareTo(now)>=0;
    }


}
