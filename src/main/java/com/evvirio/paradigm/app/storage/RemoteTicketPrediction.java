/*
 * One pick on a ticket: match id, bet code, odd, result code and the match.
 */
package com.evvirio.paradigm.app.storage;

public class RemoteTicketPrediction {
    public String match_id;
    public String code;
    public String odd;
    public String win;
    public RemoteGame match;
}
