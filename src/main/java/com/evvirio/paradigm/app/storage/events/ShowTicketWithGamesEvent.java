/*
 * Carries a list of ticket predictions; it keeps the very list it is given, so later changes to
 * that list show through getList.
 */
package com.evvirio.paradigm.app.storage.events;

import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;

import java.util.ArrayList;

public class ShowTicketWithGamesEvent {
    private ArrayList<RemoteTicketPrediction> list;

    public ShowTicketWithGamesEvent(ArrayList<RemoteTicketPrediction> list) {
        this.list = list;
    }

    public ArrayList<RemoteTicketPrediction> getList() {
        return list;
    }
}
