/*
 * Carries one date string to its receivers, set once at construction.
 */
package com.evvirio.paradigm.app.storage.events;

public class GamesDateChagedEvent {
    public String date;

    public GamesDateChagedEvent(String date) {
        this.date = date;
    }
}
