/*
 * Account holder whose purchase time and expiry delta, both in seconds, decide whether credits are
 * still valid.
 */
package com.evvirio.paradigm.helper.storage;

import com.evvirio.paradigm.helper.helpers.AppUtils;

public class User {
    public String token;
    public int credits;
    public long last_purchase_time;
    public long expire_delta;
    public String username;
    public long[] transactions;

    /**
     * Returns empty only when credits is exactly 0; any other value, even a negative one, gets a
     * prefix and a time.
     */
    public String getExpirationDateString(){
        if (credits == 0){
            return "";
        }else{
            String head = "valid until ";
            if (!creditsValid()){
                head = "expired at ";
            }
            return head+ AppUtils.formatTimeMS((last_purchase_time+expire_delta)*1000);
        }
    }

    /**
     * The sum is scaled to milliseconds: 1000 plus 500 gives 1,500,000 ms. A value equal to the
     * current time still counts as valid.
     */
    public boolean creditsValid(){
        return (last_purchase_time+expire_delta)*1000 >= System.currentTimeMillis();
    }
}
