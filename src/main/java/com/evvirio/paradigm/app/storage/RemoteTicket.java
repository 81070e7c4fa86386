/*
 * Holds one generated ticket with its games and computes the combined odd.
 */
package com.evvirio.paradigm.app.storage;

import com.evvirio.paradigm.helper.helpers.AppUtils;

public class RemoteTicket {
    public String hash;
    public String win;
    public RemoteTicketPrediction[] games;
    public String f_match_date;
    public String f_match_time;

    /**
     * Multiplies the games' odds, so "1.5" and "2.0" give 3.0 before formatting; no games gives 1,
     * and an unparseable odd throws.
     */
    public String getOdd() {
        float odd = 1;
        for (RemoteTicketPrediction game : games) {
            odd = odd * Float.parseFloat(game.odd);
        }
        return AppUtils.formatOdd("" + odd);
    }
}
